package name.cyvoria.android.pibalance;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.util.Logger;

/**
 * Sets up the shared database holder and balance store before any component runs, and keeps the
 * installed version for the about entry and the update check.
 */
public class Application extends android.app.Application {

    public static String versionName;
    public static int currentVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            currentVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException("Package info not found", e);
        }
        DatabaseHolder.setContext(this);
        BalanceProvider.init(this);
    }
}
