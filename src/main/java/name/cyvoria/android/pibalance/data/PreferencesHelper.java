/*
 * Chooses and prepares the SharedPreferences file that holds balance state, one file per SIM. The
 * name comes from the SIM's operator code and serial number. Without a valid SIM, the last name
 * used is taken instead, and that name is kept in the default preferences. The first time a valid
 * SIM is present, older settings from the default preferences and from the "currentData" file are
 * copied into the per-SIM file.
 */
package name.cyvoria.android.pibalance.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.SimInfo;
import name.cyvoria.android.pibalance.pro.R;

public final class PreferencesHelper {

    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences oldPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SimInfo simInfo = new SimInfo(context);
        SharedPreferences newPrefs = context.getSharedPreferences(getPreferencesFileName(context, simInfo), 0);

        // Old settings count as present when the order-balance key holds a value of 0 or more.
        boolean oldPrefsExists = (oldPrefs.getInt(context.getString(R.string.keyOrderBalance), -1) >= 0);
        boolean alreadyImported = oldPrefs.getBoolean("already-imported", false);

        if (oldPrefsExists && !alreadyImported && simInfo.hasValidSim()) {
            Logger.logDebug("Import old preferences to new preferences file");
            copyPreferences(oldPrefs, newPrefs);
            // Copied second, so its values overwrite any default-preference entry under the same
            // key.
            copyPreferences(context.getSharedPreferences("currentData", 0), newPrefs);
            // The flag lives in the default preferences, so the import runs once per device rather
            // than once per SIM.
            oldPrefs.edit().putBoolean("already-imported", true).apply();
        }

        return newPrefs;
    }

    public static String getPreferencesFileName(Context context, SimInfo simInfo) {
        String fileName;

        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!simInfo.hasValidSim()) {
            fileName = defPrefs.getString("last-used-preferences", null);

            if (fileName == null) {
                // With no valid SIM and no remembered name, the state goes to a file named
                // "default".
                fileName = "default";
            }
        } else {
            fileName = simInfo.simOperator + "-" + simInfo.simSerialNumber;
            defPrefs.edit().putString("last-used-preferences", fileName).apply();
        }

        return fileName;
    }

    /**
     * Only boolean, float, int, long and string values are copied; values of any other type are
     * skipped.
     */
    private static void copyPreferences(SharedPreferences from, SharedPreferences to) {
        final SharedPreferences.Editor editor = to.edit();
        final Map<String, ?> all = from.getAll();

        for (Map.Entry<String, ?> entry :  all.entrySet()) {
            final Object value = entry.getValue();
            final String key = entry.getKey();

            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }

        editor.apply();
    }
}
