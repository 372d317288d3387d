/*
 * Handles a connectivity-change broadcast. When the refresh-after-close-connection preference is
 * on and the mobile network reports DISCONNECTED, it sets a one-shot alarm one minute ahead that
 * fires AlarmReceiver.
 */
package name.cyvoria.android.pibalance.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import name.cyvoria.android.pibalance.util.Logger;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference defaults to false, so nothing is scheduled until it is enabled.
        boolean enabled = prefs.getBoolean("st-refresh-after-close-connection", false);

        if (enabled && intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conn != null) {
                NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A device without a mobile radio has no mobile network info.
                NetworkInfo.State mobileState = mobile != null ? mobile.getState() : null;

                // A null state fails this enum comparison and is treated as not disconnected.
                if (mobileState == NetworkInfo.State.DISCONNECTED) {
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(
                            Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(context, AlarmReceiver.class);

                    // Request code 777 with an identical intent yields a matching PendingIntent.
                    // Setting the alarm again with it replaces the earlier alarm, so repeated
                    // disconnects within the minute keep a single alarm.
                    PendingIntent pendingAlarm = PendingIntent.getBroadcast(context, 777,
                            alarmIntent, 0);

                    // RTC is a wall-clock, non-wakeup alarm, so if the device is asleep it fires
                    // at the next wake.
                    alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 60 * 1000,
                            pendingAlarm);

                    Logger.logDebug("Schedule balance request after close connection");
                }
            }
        }
    }
}
