/*
 * In USSD request mode, records when the user is present as a timestamp on the UssdRequester. It
 * is set to now on USER_PRESENT or on screen-on without a keyguard lock, reset to 0 on screen-off,
 * and left alone on screen-on while locked.
 */
package name.cyvoria.android.pibalance.receivers;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import name.cyvoria.android.pibalance.responses.RequestMode;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.UssdRequester;

public class UserPresentReceiver extends BroadcastReceiver {

    /**
     * isKeyguardLocked needs API 16; the annotation only affects lint.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent) {
        final BalanceProvider provider = BalanceProvider.getInstance();
        final String action = intent.getAction();
        if (provider.getSendMode() == RequestMode.USSD) {
            // The cast requires the USSD strategy to be a UssdRequester; any other type throws
            // ClassCastException here.
            UssdRequester s = (UssdRequester) provider.getUssdStrategy();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                s.setUserPresenceTime(System.currentTimeMillis());
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 0 marks the user as not present.
                s.setUserPresenceTime(0);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (km.isKeyguardLocked()) {
                    // Do nothing. Waiting USER_PRESENT
                } else {
                    // user is online
                    s.setUserPresenceTime(System.currentTimeMillis());
                }
            }
        }
    }
}
