/*
 * Opens a per-SIM SQLite changelog through OrmLite: a changelog table of Change rows plus a
 * counters table seeded with one balance Counter. The file name comes from the SIM-specific
 * preferences file name, so each SIM gets its own database. Any version change drops both tables
 * and rebuilds them, so stored changes are lost. Backup and restore close the helper, then copy
 * the raw database file to or from a timestamped file in piBalance/backup on external storage.
 * DAOs are created lazily and cached on the instance.
 */
package name.cyvoria.android.pibalance.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import name.cyvoria.android.pibalance.util.FileCopier;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.SimInfo;
import name.cyvoria.android.pibalance.data.PreferencesHelper;
import name.cyvoria.android.pibalance.db.dao.ChangeDao;
import name.cyvoria.android.pibalance.db.dao.CounterDao;
import name.cyvoria.android.pibalance.db.model.Change;
import name.cyvoria.android.pibalance.db.model.Counter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public final class ChangelogDatabase extends OrmLiteSqliteOpenHelper {

  /**
   * Raising this runs onUpgrade, which discards all data.
   */
  private static final int DATABASE_VERSION = 2;

  /**
   * Relative to the external storage root.
   */
  private static final String backupDirPath =
      File.separator + "piBalance" + File.separator + "backup";

  private ChangeDao mChangeDao;
  private CounterDao mCounterDao;

  public ChangelogDatabase(Context context) {
    super(context, getDbFileName(context), null, DATABASE_VERSION);
  }

  /**
   * E.g. a preferences file name X gives the database file X-changelog.db.
   */
  private static String getDbFileName(Context context) {
    final String dbFileName =
        PreferencesHelper.getPreferencesFileName(context, new SimInfo(context)) + "-changelog.db";
    Logger.logDebug("Use DB name: " + dbFileName);
    return dbFileName;
  }

  @Override
  public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    try {
      TableUtils.createTable(connectionSource, Change.class);
      TableUtils.createTable(connectionSource, Counter.class);
      // ChangeDao queries locate their counter by this seeded TYPE_BALANCE row, so change lookups
      // depend on it existing.
      final CounterDao counterDao = getCounterDao();
      counterDao.create(new Counter(Counter.TYPE_BALANCE, 0, "Balance"));
    } catch (SQLException e) {
      Logger.logException("DB couldn't be created", e);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
      int newVersion) {
    try {
      // The true argument makes a missing table not count as an error.
      TableUtils.dropTable(connectionSource, Change.class, true);
      TableUtils.dropTable(connectionSource, Counter.class, true);
      onCreate(db, connectionSource);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only the cached ChangeDao is cleared; the cached CounterDao is kept.
   */
  @Override
  public void close() {
    super.close();
    mChangeDao = null;
  }

  public static void deleteDatabase(Context context) {
    context.deleteDatabase(getDbFileName(context));
  }

  /**
   * Returns the backup path, or null when no database file exists yet. The helper is closed before
   * the copy so the file is not open while it is read.
   */
  public String backupDatabase(Context context) throws IOException {
    close();

    final File db = context.getDatabasePath(getDatabaseName());
    final File extStorage = Environment.getExternalStorageDirectory();
    final File dir = new File(extStorage, backupDirPath);
    if (!dir.exists()) {
      //noinspection ResultOfMethodCallIgnored
      dir.mkdirs();
    }
    // Gives names like yyyy_MM_dd-HH_mm_ss_<db name>; the zero-padded fields make alphabetical
    // order match time order.
    final String timestamp =
        DateTimeFormat.forPattern("yyyy_MM_dd-HH_mm_ss_").print(DateTime.now());
    final File backupFile = new File(dir, timestamp + getDatabaseName());
    String fileName = null;
    if (db.exists()) {
      FileCopier.copyChannel(new FileInputStream(db), new FileOutputStream(backupFile));
      fileName = backupFile.toString();
    }
    return fileName;
  }

  /**
   * Returns every file in the backup folder, or null if the folder is missing or can't be listed.
   */
  public static File[] listBackups() {
    final File extStorage = Environment.getExternalStorageDirectory();
    final File dir = new File(extStorage, backupDirPath);
    return dir.listFiles();
  }

  /**
   * Overwrites the live database file with the backup. A missing backup file leaves the database
   * as it was and raises no error.
   */
  public void restoreDatabase(Context context, String backupfileName) throws IOException {
    close();

    final File db = context.getDatabasePath(getDatabaseName());
    final File backupFile = new File(backupfileName);
    if (backupFile.exists()) {
      FileCopier.copyChannel(new FileInputStream(backupFile), new FileOutputStream(db));
    }
  }

  /**
   * Returns the ChangeDao for manipulating the changelog db.
   */
  public ChangeDao getChangeDao() throws SQLException {
    if (mChangeDao == null) {
      mChangeDao = new ChangeDao(getConnectionSource(), Change.class);
    }
    return mChangeDao;
  }

  /**
   * Returns the CounterDao for manipulating the changelog db.
   */
  public CounterDao getCounterDao() throws SQLException {
    if (mCounterDao == null) {
      mCounterDao = new CounterDao(getConnectionSource(), Counter.class);
    }
    return mCounterDao;
  }
}
