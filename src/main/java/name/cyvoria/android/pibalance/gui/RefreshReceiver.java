/*
 * Redraws the main screen on each refresh broadcast by calling refreshBalance on the activity it
 * was built for. That call does nothing until the activity's views are ready.
 */
package name.cyvoria.android.pibalance.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshReceiver extends BroadcastReceiver {

    /** The broadcast that asks the main screen to render again. */
    public static final String ACTION_REFRESH_MAIN_APP = "name.cyvoria.android.pibalance.REFRESH_MAIN_APP";

    final PiBalance2 activity;

    public RefreshReceiver(PiBalance2 piBalanceActivity) {
        activity = piBalanceActivity;
    }

    public void onReceive(Context context, Intent intent) {
        activity.refreshBalance();
    }


}
