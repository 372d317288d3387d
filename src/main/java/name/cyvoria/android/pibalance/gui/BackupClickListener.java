package name.cyvoria.android.pibalance.gui;

import android.preference.Preference;
import android.widget.Toast;

import java.io.IOException;

import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.pro.R;

final class BackupClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment settingsFragment;

    BackupClickListener(SettingsFragment fragment) {
        settingsFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        try {
            // backupDatabase returns the file name shown in the success toast. It closes the database,
            // so DatabaseHolder is reset afterwards, also on failure. On IOException, the toast shows
            // the exception message.
            String file = DatabaseHolder.getInstance().backupDatabase(settingsFragment.getActivity());
            Toast.makeText(settingsFragment.getActivity(), settingsFragment.getString(R.string.db_backup_successfully, file), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(settingsFragment.getActivity(), settingsFragment.getString(R.string.db_backup_failed, e.getMessage()), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        DatabaseHolder.reset();
        // Returning true marks the click as handled.
        return true;
    }
}
