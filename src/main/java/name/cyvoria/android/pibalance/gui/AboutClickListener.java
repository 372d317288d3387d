/*
 * Opens the feedback flow from the about-author preference. It builds a FeedbackSender for the
 * settings fragment's current activity and returns true, so the preference click counts as
 * handled.
 */
package name.cyvoria.android.pibalance.gui;

import android.app.Activity;
import android.preference.Preference;

import name.cyvoria.android.pibalance.util.FeedbackSender;

final class AboutClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settingsFragment;

    AboutClickListener(SettingsFragment fragment) {
        settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Activity activity = settingsFragment.getActivity();
        new FeedbackSender(activity).sendFeedback();
        return true;
    }
}
