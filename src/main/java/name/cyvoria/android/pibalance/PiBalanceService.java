package name.cyvoria.android.pibalance;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Calendar;

import name.cyvoria.android.pibalance.receivers.AlarmReceiver;
import name.cyvoria.android.pibalance.receivers.CallStateListener;
import name.cyvoria.android.pibalance.receivers.UserPresentReceiver;
import name.cyvoria.android.pibalance.util.Logger;

/**
 * Background service: listens for calls and user presence while it runs, and keeps the alarms of
 * the midnight update and of the periodic refresh.
 */
public class PiBalanceService extends Service {

    /**
     * The timer id of the midnight update, see RequestSenderService.
     */
    public static final int MIDNIGHT_TIMER_ID = 12;
    private static final int PERIODIC_REQUEST_CODE = 1;

    private CallStateListener callStateListener;
    private UserPresentReceiver userPresentReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        callStateListener = new CallStateListener(this);
        getTelephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The screen broadcasts reach only receivers registered in code.
        userPresentReceiver = new UserPresentReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(userPresentReceiver, filter);

        setAlarms();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BalanceServiceStub(this);
    }

    @Override
    public void onDestroy() {
        getTelephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(userPresentReceiver);
        super.onDestroy();
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    /**
     * Sets the daily alarm one minute after midnight and, while automatic refresh is on and a
     * period is chosen, one that repeats that many times a day; otherwise the periodic one is
     * cancelled.
     */
    final void setAlarms() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 1);
        midnight.set(Calendar.SECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                timerIntent(MIDNIGHT_TIMER_ID, MIDNIGHT_TIMER_ID));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enabled = prefs.getBoolean("st-refresh-enable", false);
        int period = Integer.parseInt(prefs.getString("st-refresh-period", "0"));
        PendingIntent periodic = timerIntent(PERIODIC_REQUEST_CODE, period);
        if (enabled && period > 0) {
            long interval = AlarmManager.INTERVAL_DAY / period;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, periodic);
            Logger.logDebug("Periodic refresh " + period + " times a day");
        } else {
            alarmManager.cancel(periodic);
        }
    }

    private PendingIntent timerIntent(int requestCode, int timerId) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("extra-timer-id", timerId);
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
