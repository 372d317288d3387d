/*
 * Robolectric tests drive the balance service's background triggers and check whether a balance
 * request is counted as sent. The triggers are scheduled alarms, phone call states, connectivity
 * broadcasts, and boot and screen broadcasts. Each test starts from a fresh process with a SIM and
 * a stored USSD code. Helpers find alarms in the shadow AlarmManager by their "extra-timer-id"
 * extra and fire them. They then run pending services so the service's work is finished before
 * assertions. Elapsed time since the last request is faked by rewriting the "last-req-timestamp"
 * SIM preference, and tearDown restores the default time zone.
 */
package name.cyvoria.android.pibalance;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TimerTask;

import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.BalanceResponse;
import name.cyvoria.android.pibalance.data.PreferencesHelper;
import name.cyvoria.android.pibalance.data.ResponseHandlerService;
import name.cyvoria.android.pibalance.data.UssdRequester;
import name.cyvoria.android.pibalance.gui.PiBalance2;
import name.cyvoria.android.pibalance.gui.SettingsActivity;
import name.cyvoria.android.pibalance.receivers.CallStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRequestsTest {

    /**
     * Captured once at class load, so tearDown can put back the zone that the midnight test
     * replaces.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        // A new simulated process and an inserted SIM come first, because the SIM-scoped
        // preferences written below go through that SIM.
        AppHost.newProcess();
        AppHost.insertSim();
        app = (Application) RuntimeEnvironment.getApplication();
        sim().edit().putString("ussd-request-code", "*100#").apply();
    }

    @After
    public void tearDown() {
        // Without this, the made-up zone from the midnight test would leak into later tests and
        // shift their alarm times.
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void appStartSetsAlarmsAndPeriodicOneFromSettingsSendsRequest() throws Exception {
        // Launching the main screen, idling two seconds and running services is what gets
        // PiBalanceService running for the checks below.
        Robolectric.buildActivity(PiBalance2.class).setup();
        AppHost.idle(2000);
        AppHost.runServices();
        PiBalanceService service = (PiBalanceService) AppHost.runningService(PiBalanceService.class);
        assertTrue(shadowOf(app.getSystemService(TelephonyManager.class)).getListener() instanceof CallStateListener);
        // Out of the box only the daily timer with id 12 is scheduled; no periodic alarm exists
        // yet.
        assertEquals(1, alarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm(12).triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(12).interval);
        // Hours times 60 plus minutes must equal 1, so the daily alarm fires at 00:01 local time.
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());

        // Bind requests from the settings screen are routed to the running service's own binder,
        // so preference changes made there reach that service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PiBalanceService.class), service.onBind(null));
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        AppHost.idle(0);
        PreferenceFragment screen = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) screen.findPreference("st-refresh-enable")).setChecked(true);
        ((ListPreference) screen.findPreference("st-refresh-period")).setValue("5");
        // The periodic alarm is asserted only after the settings screen has been paused and
        // stopped.
        settings.pause().stop();
        // Period "5" yields timer id 5 and an interval of one day divided by 5, that is 4.8 hours.
        assertEquals(AlarmManager.INTERVAL_DAY / 5, alarm(5).interval);

        screenOff();
        fire(alarm(5));
        assertEquals(1, sent());
        // The wake lock taken for the alarm must already be released once the request has gone
        // out.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void automaticRequestsNeedScreenOffSettingAndSixtySeconds() throws Exception {
        // Period "2" yields timer id 2, firing every twelve hours.
        prefs().edit().putBoolean("st-refresh-enable", true).putString("st-refresh-period", "2").apply();
        PiBalanceService service = startService();
        // The screen is still interactive, so firing the alarm sends nothing.
        fire(alarm(2));
        assertEquals(0, sent());
        screenOff();
        // With the screen off and no earlier request timestamp, this firing sends the first
        // request.
        fire(alarm(2));
        // Only 50 seconds since the last request is under the 60-second minimum, so the next
        // firing is skipped and the count stays 1.
        requestedSecondsAgo(50);
        fire(alarm(2));
        assertEquals(1, sent());
        // 61 seconds is past the minimum, so the count rises to 2.
        requestedSecondsAgo(61);
        fire(alarm(2));
        assertEquals(2, sent());

        requestedSecondsAgo(61);
        // Even with 61 seconds elapsed, turning the setting off stops the alarm firing from
        // sending.
        prefs().edit().putBoolean("st-refresh-enable", false).apply();
        fire(alarm(2));
        assertEquals(2, sent());
        // After reloadSettings through the binder, the periodic alarm is gone and only the
        // midnight timer 12 remains.
        BalanceServiceStub.asInterface(service.onBind(null)).reloadSettings();
        assertEquals(1, alarms().size());
        assertNotNull(alarm(12));
    }

    @Test
    public void midnightAlarmResavesReplyOnlyUntil0031() throws Exception {
        startService();
        // The same reply and daily spend are written before each run, so each minute is judged
        // from the same starting state.
        for (int minute : new int[] {40, 10}) {
            sim().edit().putString("response", "Balance 50.00").putFloat("today-spent", 3.5f).apply();
            // The default zone is chosen so that the local time is now 00:40, then 00:10.
            long now = System.currentTimeMillis();
            // Worked example: if UTC time of day is 13:00 (46,800,000 ms) and minute is 40,
            // floorMod(2,400,000 - 46,800,000, day) gives 42,000,000 ms, a +11:40 offset, so local
            // time reads 00:40.
            long offset = Math.floorMod(minute * 60000L - now, AlarmManager.INTERVAL_DAY);
            // An offset above half a day has a day subtracted, so the zone offset stays between
            // -12 and +12 hours.
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > AlarmManager.INTERVAL_HALF_DAY ? offset - AlarmManager.INTERVAL_DAY : offset), "T"));
            fire(alarm(12));
            // At 00:40 the daily spend is kept at 3.5; at 00:10 it is reset to 0.
            assertEquals(minute == 10 ? 0f : 3.5f, sim().getFloat("today-spent", -1), 0);
            assertEquals("Balance 50.00", sim().getString("response", null));
        }
        // The current balance of 50 comes from the stored "Balance 50.00" reply, not from a new
        // request, as the zero sent count shows.
        assertEquals(50f, sim().getFloat("curr-balance", 0), 0);
        assertEquals(0, sent());
    }

    @Test
    public void callThenIdleRequestsAMinuteLater() throws Exception {
        prefs().edit().putBoolean("st-refresh-enable", true).putBoolean("st-refresh-after-call", true).apply();
        screenOff();
        startService();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        Object listener = phone.getListener();
        // The listener's scheduled task is read through reflection from its private "pendingTask"
        // field.
        Field pending = CallStateListener.class.getDeclaredField("pendingTask");
        pending.setAccessible(true);
        // Ringing then idle, with no off-hook state in between, is a missed call and schedules
        // nothing.
        phone.setCallState(CALL_STATE_RINGING);
        phone.setCallState(CALL_STATE_IDLE);
        assertNull(pending.get(listener));

        long before = System.currentTimeMillis();
        // A call that went off-hook and then returned to idle schedules a task one minute later.
        phone.setCallState(CALL_STATE_OFFHOOK);
        phone.setCallState(CALL_STATE_IDLE);
        TimerTask task = (TimerTask) pending.get(listener);
        task.cancel(); // run here instead of on the Timer thread a minute later
        // Bounds on both sides: not earlier than 60 s after the start time taken above, not later
        // than 60 s after now.
        assertTrue(task.scheduledExecutionTime() >= before + 60000);
        assertTrue(task.scheduledExecutionTime() <= System.currentTimeMillis() + 60000);
        // The phone is off-hook again when the task runs, so it sends nothing.
        phone.setCallState(CALL_STATE_OFFHOOK);
        task.run();
        assertEquals(0, sent());
        // Returning to idle schedules a fresh task, which sends when run.
        phone.setCallState(CALL_STATE_IDLE);
        task = (TimerTask) pending.get(listener);
        task.cancel();
        task.run();
        assertEquals(1, sent());

        // With the after-call setting off, a finished call schedules nothing new and the old task
        // object stays in the field.
        prefs().edit().putBoolean("st-refresh-after-call", false).apply();
        phone.setCallState(CALL_STATE_OFFHOOK);
        phone.setCallState(CALL_STATE_IDLE);
        assertSame(task, pending.get(listener));
    }

    @Test
    public void mobileDisconnectSetsOneMinuteAlarm() throws Exception {
        prefs().edit().putBoolean("st-refresh-enable", true).apply();
        screenOff();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A Wi-Fi disconnect with the setting on sets no alarm; only mobile data counts.
        connectivityChange(true);
        assertTrue(alarms().isEmpty());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // A mobile disconnect with the setting off sets no alarm either.
        connectivityChange(false);
        assertTrue(alarms().isEmpty());

        long before = System.currentTimeMillis();
        // Mobile disconnected with the setting on sets a single alarm 60 s ahead; the interval of
        // 0 makes it one-shot.
        connectivityChange(true);
        ScheduledAlarm alarm = alarms().get(0);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals(0, alarm.interval);
        fire(alarm);
        assertEquals(1, sent());
    }

    @Test
    public void bootStartsServiceWhosePresenceTimeDecidesUnaskedReplies() throws Exception {
        // A presence time 5 seconds old makes the USSD strategy reject an unrequested reply.
        prefs().edit().putLong("key-user-presence-time", System.currentTimeMillis() - 5000).apply();
        UssdRequester ussd = (UssdRequester) BalanceProvider.getInstance().getUssdStrategy();
        assertFalse(ussd.handleResponse(new BalanceResponse("Balance 7.00", 0)));

        // The boot broadcast starts the service, and running services lets it register its screen
        // receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.runServices();
        assertNotNull(AppHost.runningService(PiBalanceService.class));
        // Screen-off resets the presence time to 0, after which an unrequested reply is accepted
        // and handed to ResponseHandlerService.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, prefs().getLong("key-user-presence-time", -1));
        assertTrue(ussd.handleResponse(new BalanceResponse("Balance 7.00", 0)));
        assertEquals(ResponseHandlerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Screen-on while the keyguard is locked leaves the presence time at 0.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(0, prefs().getLong("key-user-presence-time", -1));
        long before = System.currentTimeMillis();
        // USER_PRESENT stores the current time; the test still expects a reply arriving right
        // after that to be accepted.
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(prefs().getLong("key-user-presence-time", -1) >= before);
        assertTrue(ussd.handleResponse(new BalanceResponse("Balance 7.00", 0)));
    }

    private SharedPreferences prefs() {
        // App-wide settings such as the refresh switches live in the default preferences.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private SharedPreferences sim() {
        // SIM-scoped data lives in a separate store: request code, last reply, counters and
        // timestamps.
        return PreferencesHelper.getPreferences(app);
    }

    private int sent() {
        // Counts 0 when no request was ever recorded.
        return sim().getInt("number-of-sent-requests", 0);
    }

    private void requestedSecondsAgo(int seconds) {
        // The 1000L factor keeps the arithmetic in long milliseconds.
        sim().edit().putLong("last-req-timestamp", System.currentTimeMillis() - seconds * 1000L).apply();
    }

    private void screenOff() {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    private PiBalanceService startService() throws Exception {
        app.startService(new Intent(app, PiBalanceService.class));
        AppHost.runServices();
        return (PiBalanceService) AppHost.runningService(PiBalanceService.class);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private ScheduledAlarm alarm(int timerId) {
        for (ScheduledAlarm a : alarms()) {
            // The timer id comes from the extra on the alarm's saved intent, and -1 means the
            // extra is absent; with no match the method returns null.
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("extra-timer-id", -1) == timerId) return a;
        }
        return null;
    }

    private void fire(ScheduledAlarm alarm) throws Exception {
        // Firing only starts the target service, so pending services are run so that its work is
        // done before returning.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        AppHost.runServices();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to its registered receivers.
        AppHost.idle(0);
    }

    private void connectivityChange(boolean enabled) {
        // The after-close-connection flag is set before the broadcast so the receiver reads the
        // new value.
        prefs().edit().putBoolean("st-refresh-after-close-connection", enabled).apply();
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    }
}
