/*
 * Starts PiBalanceService on any broadcast this receiver gets, without checking the intent's
 * action.
 */
package name.cyvoria.android.pibalance.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import name.cyvoria.android.pibalance.PiBalanceService;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PiBalanceService.class));
    }
}
