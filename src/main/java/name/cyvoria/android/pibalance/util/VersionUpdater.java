/*
 * Compares the stored "last-version" with the running version code and stores the new one when
 * they differ.
 */
package name.cyvoria.android.pibalance.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Remembers the version code that last started, and notes when another version starts after
 * earlier starts.
 */
public final class VersionUpdater {

    private final Context context;

    public VersionUpdater(Context context) {
        this.context = context;
    }

    public void checkUpdate(int startCounter, int currentVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0, so a first install always differs from the current version.
        int lastVersion = prefs.getInt("last-version", 0);
        if (lastVersion != currentVersion) {
            // A start count above 1 separates an update from a first start: last 0, current 15 and
            // count 1 only stores 15.
            if (startCounter > 1) {
                Logger.logDebug("Updated from version " + lastVersion + " to " + currentVersion);
            }
            prefs.edit().putInt("last-version", currentVersion).apply();
        }
    }
}
