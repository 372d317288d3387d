/*
 * Watches call state and, when the refresh-after-call preference is on, schedules a DelayedSmsTask
 * on a Timer one minute after a call ends, that is offhook followed by idle. The last state seen
 * sits in a volatile field that the task reads on the timer thread. At most one task stays
 * pending, because each new call end cancels the previous one.
 */
package name.cyvoria.android.pibalance.receivers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Timer;

import name.cyvoria.android.pibalance.util.Logger;

public final class CallStateListener extends PhoneStateListener {

    private DelayedSmsTask pendingTask;

    private Context context;

    private Timer timer;

    /**
     * -1 means no state has been seen yet. It is written on the telephony callback and read by
     * DelayedSmsTask on the timer thread, hence volatile.
     */
    volatile int lastCallState = -1;

    public CallStateListener(Context context) {
        this.context = context;
        this.timer = new Timer();
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        // Any other state value is ignored and leaves lastCallState unchanged.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                handleCallState(state);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                handleCallState(state);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                handleCallState(state);
                break;
        }
    }

    private void handleCallState(int state) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean enabled = prefs.getBoolean("st-refresh-after-call", false);

        // A ringing-then-idle sequence, such as a missed call, never passes through offhook, so it
        // schedules nothing.
        if (enabled
                && state == TelephonyManager.CALL_STATE_IDLE
                && lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (pendingTask != null) {
                pendingTask.cancel();
            }
            pendingTask = new DelayedSmsTask(this);
            Logger.logDebug("Schedule send sms request after call with a 1min delay");
            // The delay is 60 * 1000 ms, one minute.
            timer.schedule(pendingTask, 60 * 1000L);
        }

        // Updated after the check, so the comparison above sees the previous state.
        lastCallState = state;
    }

}
