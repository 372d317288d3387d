/*
 * Opens the system accessibility settings screen, where the user can turn on the service that the
 * USSD permission card asks for. If starting that screen throws, it opens the general settings
 * screen instead.
 */
package name.cyvoria.android.pibalance.gui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class AccessibilitySettingsClickListener implements View.OnClickListener {

    final PiBalance2 activity;

    AccessibilitySettingsClickListener(PiBalance2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Context context = activity;
        try {
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
