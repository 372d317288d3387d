/*
 * Opens the database restore screen from the settings preference. It starts RestoreDbActivity from
 * the fragment's activity and returns true, so the click counts as handled.
 */
package name.cyvoria.android.pibalance.gui;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import name.cyvoria.android.pibalance.stats.RestoreDbActivity;

final class RestoreClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settingsFragment;

    RestoreClickListener(SettingsFragment fragment) {
        settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Context ctx = settingsFragment.getActivity();
        Intent intent = new Intent(ctx, RestoreDbActivity.class);
        settingsFragment.startActivity(intent);
        return true;
    }
}
