/*
 * Timer task that requests a balance through BalanceProvider when it runs, but only if the owning
 * CallStateListener still reports the phone idle.
 */
package name.cyvoria.android.pibalance.receivers;

import android.telephony.TelephonyManager;

import java.util.TimerTask;

import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.data.BalanceProvider;

final class DelayedSmsTask extends TimerTask {

    final CallStateListener owner;

    DelayedSmsTask(CallStateListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // If a new call started during the one-minute delay, the state is no longer idle and the
        // request is skipped.
        if (owner.lastCallState == TelephonyManager.CALL_STATE_IDLE) {
            Logger.logDebug("Auto send sms request after call");
            BalanceProvider.getInstance().requestBalance(false);
        }
    }
}
