/*
 * Holds one process-wide ChangelogDatabase, built lazily from the application context. setContext
 * must run before the first getInstance call, and reset swaps in a fresh instance.
 */
package name.cyvoria.android.pibalance.db;

import android.content.Context;

import name.cyvoria.android.pibalance.Application;

public final class DatabaseHolder {
  private static Context appContext;
  private static ChangelogDatabase instance;

  public static void setContext(Application context) {
    appContext = context;
  }

  public static synchronized ChangelogDatabase getInstance() {
    if (instance == null) {
      instance = new ChangelogDatabase(appContext);
    }
    return instance;
  }

  public static synchronized ChangelogDatabase reset() {
    instance = null;
    return getInstance();
  }
}
