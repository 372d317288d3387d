/*
 * Robolectric tests of the settings screen and the screens it opens. Each test starts from
 * AppHost.newProcess() and insertSim(), then changes preferences through open() and click(). The
 * first open() call builds SettingsActivity and keeps the activity and its preference fragment in
 * fields, and later calls reuse them. The tests check where values are stored, how the visible
 * fields follow the request mode, which services and alarms are started, the dark-theme restart,
 * database backup and restore through RestoreDbActivity, and the intents sent by the help and
 * about entries.
 */
package name.cyvoria.android.pibalance.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.*;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import name.cyvoria.android.pibalance.AppHost;
import name.cyvoria.android.pibalance.PiBalanceService;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.PreferencesHelper;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.stats.RestoreDbActivity;
import name.cyvoria.android.pibalance.widget.RefreshService;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the first open() call, so a test that uses screen directly must call open()
     * or click() first.
     */
    private ActivityController<SettingsActivity> screen;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        AppHost.newProcess();
        AppHost.insertSim();
    }

    /**
     * Builds the activity with setup() on the first call and finds the preference fragment placed
     * in android.R.id.content. It returns null for a key that is not on the screen, and the tests
     * use this to check that a field is hidden.
     */
    private Preference open(String key) {
        if (screen == null) {
            screen = Robolectric.buildActivity(SettingsActivity.class).setup();
            fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
            AppHost.idle(0);
        }
        return fragment.findPreference(key);
    }

    private void click(String key) {
        // Clicks the preference as a user tap would, by passing the fragment's root
        // PreferenceScreen to performClick.
        open(key).performClick(fragment.getPreferenceScreen());
    }

    /**
     * Counts the rows in the change table, which backup, restore and saveResponse are checked
     * against.
     */
    private long rows() throws Exception {
        return DatabaseHolder.getInstance().getChangeDao().countOf();
    }

    @Test
    public void operatorFieldsFollowTheModeAndReachTheRequest() {
        // The operator fields are stored in the SIM-specific file from PreferencesHelper, not in
        // the default shared preferences.
        SharedPreferences simFile = PreferencesHelper.getPreferences(app);
        assertEquals("USSD", open("request-mode").getSummary());
        // In USSD mode only the USSD code field exists, so the SMS address is absent.
        assertNull(open("request-address"));
        ((EditTextPreference) open("ussd-request-code")).setText("*100#");
        assertEquals("*100#", open("ussd-request-code").getSummary());
        assertEquals("*100#", simFile.getString("ussd-request-code", null));

        ((ListPreference) open("request-mode")).setValue("SMS");
        assertEquals("SMS", open("request-mode").getSummary());
        assertNull(open("ussd-request-code"));
        assertNotNull(open("response-addresses"));
        ((EditTextPreference) open("request-address")).setText("5551");
        ((EditTextPreference) open("request-message")).setText("BAL");
        ((EditTextPreference) open("response-addresses")).setText("5551;BANK");
        assertEquals("5551;BANK", simFile.getString("response-addresses", null));
        // With SMS mode set, a forced request sends the configured message, so the shadow
        // SmsManager records destination 5551 and body BAL.
        BalanceProvider.getInstance().requestBalance(true);
        assertEquals("5551", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("BAL", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        ((ListPreference) open("request-mode")).setValue("USSD");
        assertNull(open("request-message"));
        // After switching back to USSD, the code "*100#" is still present, so the mode switch did
        // not clear it.
        assertEquals("*100#", open("ussd-request-code").getSummary());
    }

    @Test
    public void optionsAreStoredAndReachTheServiceOnLeaving() {
        PiBalanceService service = Robolectric.buildService(PiBalanceService.class).create().get();
        // Registers the real service's binder with the shadow application so that binding to
        // PiBalanceService from the settings screen reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PiBalanceService.class), service.onBind(null));
        ((CheckBoxPreference) open("st-refresh-enable")).setChecked(true);
        // Clears the list after refresh is enabled, so the assertions below only see services
        // started by later changes.
        shadowOf(app).clearStartedServices();
        ((ListPreference) open("st-refresh-period")).setValue("2");
        ((CheckBoxPreference) open("st-notification-enable")).setChecked(true);
        // Changing the period or the notification switch starts no service; only the widget
        // alignment change starts RefreshService.
        assertNull(shadowOf(app).getNextStartedService());
        ((CheckBoxPreference) open("st-widget-align-top")).setChecked(true);
        assertEquals(RefreshService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("st-notification-enable", false));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The period value "2" turns into a twelve-hour interval (INTERVAL_DAY / 2) only after the
        // activity is paused and stopped.
        screen.pause().stop();
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.interval == AlarmManager.INTERVAL_DAY / 2));
    }

    @Test
    public void darkThemeRestartsTheMainScreenDark() {
        ((ListPreference) open("st-theme")).setValue("dark");
        // Choosing the dark theme finishes the settings screen and restarts PiBalance2 with
        // CLEAR_TOP and NEW_TASK. The moreContentButton attribute then resolves to the dark
        // drawable.
        assertTrue(screen.get().isFinishing());
        Intent restart = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PiBalance2.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        PiBalance2 main = Robolectric.buildActivity(PiBalance2.class, restart).setup().get();
        TypedValue icon = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.moreContentButton, icon, true);
        assertEquals(R.drawable.ic_action_more_dark, icon.resourceId);
    }

    @Test
    public void backupCopiesTheDatabaseAndNamesTheFile() {
        BalanceProvider.getInstance().saveResponse("Balance 12.50");
        // The day is read before the click, and the check below accepts this day or the day after
        // the click, so a run across midnight still passes.
        String day = DateTime.now().toString("yyyy_MM_dd");
        click("st-stat-backup");
        File[] backups = new File(Environment.getExternalStorageDirectory(), "piBalance/backup").listFiles();
        assertEquals(1, backups.length);
        assertEquals(app.getString(R.string.db_backup_successfully, backups[0].getPath()), ShadowToast.getTextOfLatestToast());
        // The backup file has the same byte length as the live database file.
        assertEquals(app.getDatabasePath(DatabaseHolder.getInstance().getDatabaseName()).length(), backups[0].length());
        String name = backups[0].getName();
        assertTrue(name, name.startsWith(day) || name.startsWith(DateTime.now().toString("yyyy_MM_dd")));
    }

    @Test
    public void backupFailsWhereTheFolderCannotBeMade() throws Exception {
        BalanceProvider.getInstance().saveResponse("Balance 12.50");
        // A plain file named piBalance stops the backup folder from being created. The failure
        // toast begins with the failure text, and the database still accepts a second row.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "piBalance").createNewFile());
        click("st-stat-backup");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.db_backup_failed, "")));
        BalanceProvider.getInstance().saveResponse("Balance 10.50");
        assertEquals(2, rows());
    }

    @Test
    public void restoreBringsBackTheBackedUpRows() throws Exception {
        BalanceProvider.getInstance().saveResponse("Balance 12.50");
        // The backup holds one row, and a second row is added afterwards, so a restore must bring
        // the count back to 1.
        click("st-stat-backup");
        BalanceProvider.getInstance().saveResponse("Balance 10.50");
        assertEquals(2, rows());
        click("st-stat-restore");
        RestoreDbActivity restore = Robolectric.buildActivity(RestoreDbActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        ListView list = restore.getListView();
        // The first entry listed is the backup file, whose name ends in "-changelog.db".
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith("-changelog.db"));
        list.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.db_imported_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows());
    }

    @Test
    public void restoreSkipsMissingFilesAndSurvivesUnreadableOnes() throws Exception {
        // With no backup folder, the list has no adapter at all.
        assertNull(Robolectric.buildActivity(RestoreDbActivity.class).setup().get().getListView().getAdapter());
        BalanceProvider.getInstance().saveResponse("Balance 12.50");
        File backup = new File(Environment.getExternalStorageDirectory(), "piBalance/backup/old.db");
        assertTrue(backup.getParentFile().mkdirs() && backup.createNewFile());
        RestoreDbActivity restore = Robolectric.buildActivity(RestoreDbActivity.class).setup().get();
        // The file is deleted after the list was built. Picking it leaves the single row in place.
        assertTrue(backup.delete());
        restore.getListView().performItemClick(null, 0, 0);
        assertEquals(1, rows());
        // A directory at the same path makes the import fail with a toast, and the database still
        // takes a new row afterwards.
        assertTrue(backup.mkdir());
        Robolectric.buildActivity(RestoreDbActivity.class).setup().get().getListView().performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.db_imported_failed), ShadowToast.getTextOfLatestToast());
        BalanceProvider.getInstance().saveResponse("Balance 10.50");
        assertEquals(2, rows());
    }

    @Test
    public void helpAndAboutOpenTheFeedbackChooser() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.help_content), ((TextView) help.findViewById(R.id.help_content)).getText().toString());
        help.findViewById(R.id.btnContactMe).performClick();
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(help.getString(R.string.headerFeedbackChooserDialog), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(help.getString(R.string.msgEmailFeedbackBody), mail.getStringExtra(Intent.EXTRA_TEXT));
        // The feedback mail has no preset recipient.
        assertFalse(mail.hasExtra(Intent.EXTRA_EMAIL));

        // The about entry shows "2.0" as its summary, and the developed-by entry opens a chooser
        // as well.
        assertEquals("2.0", open("st-about-app-name").getSummary());
        click("st-about-developed-by");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen.get()).getNextStartedActivity().getAction());
    }
}
