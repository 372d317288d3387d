/*
 * Forwards an alarm broadcast to RequestSenderService.scheduleTimer, with the timer id read from
 * the intent.
 */
package name.cyvoria.android.pibalance.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.data.RequestSenderService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is used when the intent is null or has no "extra-timer-id". The alarm set by
        // ConnectivityReceiver adds no extra, so it arrives here as -1.
        int id = -1;
        if (intent != null) {
            id = intent.getIntExtra("extra-timer-id", -1);
        }
        Logger.logDebug("Alarm received for timer id = " + id);
        RequestSenderService.scheduleTimer(context, id);
    }
}
