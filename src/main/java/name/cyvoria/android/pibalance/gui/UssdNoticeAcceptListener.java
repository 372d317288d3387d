package name.cyvoria.android.pibalance.gui;

import android.content.SharedPreferences;
import android.view.View;

import name.cyvoria.android.pibalance.gui.widgets.NowLayout;

/**
 * Dismisses the USSD notice and stores "ussd-notices-accepted" as true. The write is asynchronous
 * through apply().
 */
final class UssdNoticeAcceptListener implements View.OnClickListener {

    final NowLayout layout;
    final SharedPreferences preferences;

    UssdNoticeAcceptListener(NowLayout nowLayout, SharedPreferences prefs) {
        layout = nowLayout;
        preferences = prefs;
    }

    @Override
    public final void onClick(View view) {
        PiBalance2.removeUssdNoticesCard(layout);
        preferences.edit().putBoolean("ussd-notices-accepted", true).apply();
    }
}
