/*
 * Holds the Pro status in memory and in the default preferences under "pro-unlocked".
 * isProUnlocked reads the preference on first use, checkProPurchases asks a_2 and stores its
 * answer, and resetProStatus stores false.
 */
package name.cyvoria.android.pibalance.licensing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import net.robotmedia.billing.a_2;

/**
 * The Pro status, kept in the default preferences and held in memory. Only the billing service's
 * answer sets it.
 */
public final class ProUnlocker {

    static final String PRO_ITEM_ID = "pro_version";
    private static final String KEY_PRO_UNLOCKED = "pro-unlocked";

    /**
     * A Boolean so that null means not read yet.
     */
    private static Boolean proUnlocked;

    public static boolean isProUnlocked(Context context) {
        if (proUnlocked == null) {
            loadProStatus(context);
        }
        return proUnlocked;
    }

    public static void checkProPurchases(Context context) {
        saveProStatus(context, a_2.isPurchased(context, PRO_ITEM_ID));
    }

    /**
     * Overwrites the memory value from the preference; AppHost.newProcess calls it so each test
     * reads the stored status again.
     */
    public static void loadProStatus(Context context) {
        proUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PRO_UNLOCKED, false);
    }

    public static void resetProStatus(Context context) {
        saveProStatus(context, false);
    }

    private static void saveProStatus(Context context, boolean unlocked) {
        proUnlocked = unlocked;
        // The memory value is set first, so isProUnlocked sees it at once while apply writes the
        // file in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PRO_UNLOCKED, unlocked).apply();
    }

    public static void openProMarket(Activity activity) {
        // Throws ActivityNotFoundException when no installed app handles the market scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static String getAppTitle() {
        return "Balance Pro";
    }

    /**
     * The build switch that picks the licence check over billing.
     */
    public static boolean isDebugOverride() {
        return false;
    }
}
