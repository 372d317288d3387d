/*
 * Redraws every home-screen widget with the current balance, tells the main app to refresh, and
 * may post a balance-change notification. Preferences are loaded once in onCreate and read on each
 * intent. The layout picked from the widget style preferences decides whether today's change, a
 * currency or an operator icon is filled in. An analytics session spans the service's lifetime,
 * opened in onCreate and closed in onDestroy.
 */
package name.cyvoria.android.pibalance.widget;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import name.cyvoria.android.pibalance.responses.OperatorSettings;
import name.cyvoria.android.pibalance.util.AnalyticsTracker;
import name.cyvoria.android.pibalance.util.BalanceFormatter;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.gui.PiBalance2;
import name.cyvoria.android.pibalance.gui.RefreshReceiver;
import name.cyvoria.android.pibalance.pro.R;

public class RefreshService extends IntentService {

    /**
     * Set in onCreate, which the framework runs before any onHandleIntent call.
     */
    private SharedPreferences preferences;
    private BalanceProvider balanceStore;

    public RefreshService() {
        super(RefreshService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new AnalyticsTracker(this).startSession();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new AnalyticsTracker(this).endSession();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        balanceStore = BalanceProvider.getInstance();

        AppWidgetManager manager = AppWidgetManager.getInstance(this);

        String widgetStyle = preferences.getString("st-widget-style", "icon");
        boolean alignTop  = preferences.getBoolean("st-widget-align-top", false);
        // Any unrecognised style keeps this icon layout; alignTop matters only for the icon and
        // circle styles.
        int layoutId = R.layout.widget_like_icon;
        if ("icon".equals(widgetStyle)) {
            if (alignTop) {
                layoutId = R.layout.widget_like_icon_align_top;
            } else {
                layoutId = R.layout.widget_like_icon;
            }
        } else if ("text".equals(widgetStyle)) {
            layoutId = R.layout.widget_simple_text;
        } else if ("circle".equals(widgetStyle)) {
            if (alignTop) {
                layoutId = R.layout.widget_circle_gravity_top;
            } else {
                layoutId = R.layout.widget_circle_gravity_center;
            }
        }

        RemoteViews externalWidgetViews = new RemoteViews(getPackageName(), layoutId);

        float currBalance = balanceStore.getCurrBalance();
        float todayChange = balanceStore.getTodaySpent();
        float totalChange = balanceStore.getLastRespChange();

        if (layoutId == R.layout.widget_simple_text) {
            // Today's change is rounded to a whole number behind an arrow, e.g. -3.6 shows as a
            // down arrow and 4.
            String today = formatChange(todayChange, true);
            String balanceText;
            // With rounding on, the balance goes through Math.round, e.g. 12.5 becomes 13;
            // otherwise BalanceFormatter formats it.
            if (isRoundBalance()) {
                long r = Math.round(currBalance);
                balanceText = r + "";
            } else {
                balanceText = BalanceFormatter.formatBalance(currBalance);
            }
            externalWidgetViews.setTextViewText(R.id.balance, balanceText);
            externalWidgetViews.setTextViewText(R.id.today, today);

        } else if (layoutId == R.layout.widget_circle_gravity_center ||
                layoutId == R.layout.widget_circle_gravity_top) {
            String balanceText;
            if (isRoundBalance()) {
                long r = Math.round(currBalance);
                balanceText = r + "";
            } else {
                balanceText = BalanceFormatter.formatBalance(currBalance);
            }

            externalWidgetViews.setTextViewText(R.id.balance, balanceText);
            OperatorSettings operatorSettings = new OperatorSettings(this);
            String str = operatorSettings.getCurrency();
            // Without a currency string from OperatorSettings, the currency view is left
            // untouched.
            if (str != null){
                externalWidgetViews.setTextViewText(R.id.currency, str);
            }


        } else {
            // Rounds today's change and always writes a sign, e.g. 2.4 gives +2 and -2.6 gives -3;
            // zero would show -0, so the view is hidden below in that case.
            int today = Math.round(todayChange);
            String todayText;
            if (today > 0) {
                todayText = "+" + today;
            } else {
                todayText = "-" + Math.abs(today);
            }
            String balanceText;
            if (isRoundBalance()) {
                long r = Math.round(currBalance);
                balanceText = r + "";
            } else {
                balanceText = BalanceFormatter.formatBalance(currBalance);
            }
            externalWidgetViews.setTextViewText(R.id.balance, balanceText);
            externalWidgetViews.setTextViewText(R.id.today, todayText);
            OperatorSettings operatorSettings = new OperatorSettings(this);
            externalWidgetViews.setImageViewResource(R.id.iconWidget, operatorSettings.getIconResId());
            if (today == 0) {
                externalWidgetViews.setViewVisibility(R.id.today, View.INVISIBLE);
            } else {
                externalWidgetViews.setViewVisibility(R.id.today, View.VISIBLE);
            }
        }

        Intent openAppIntent = new Intent(this, PiBalance2.class);
        externalWidgetViews.setOnClickPendingIntent(R.id.balance_widget, PendingIntent.getActivity(this, 0, openAppIntent, 0));

        // The same RemoteViews goes to every widget id the provider lists, so all widgets show one
        // style.
        for (Integer widgetId : (List<Integer>) balanceStore.getWidgetIds()) {
            manager.updateAppWidget(widgetId, externalWidgetViews);
        }

        // Sent on every refresh, whether or not a notification follows.
        sendBroadcast(new Intent(RefreshReceiver.ACTION_REFRESH_MAIN_APP));

        // Notifies only when the last response moved the balance by at least 0.01 and the
        // notification preference is on; that preference defaults to off.
        boolean displayNotification = Math.abs(totalChange) < 0.01f ?  false : preferences.getBoolean("st-notification-enable",false);
        if(displayNotification) {
            String balance = BalanceFormatter.formatBalance(currBalance);
            String today = formatChange(todayChange, false);
            String total = formatChange(totalChange, false);
            String tickerTemplate = getString(R.string.notif_balance_change_ticker);
            String titleTemplate = getString(R.string.notif_balance_change_title);
            String textTodayTemplate = getString(R.string.notif_balance_change_text_today);
            String textTotalTemplate = getString(R.string.notif_balance_change_text_total);
            String ticker = tickerTemplate + " " + total;
            String title = titleTemplate + " " + total;
            // The body shows today's change and the current balance unrounded, while ticker and
            // title carry the last response's change.
            String text = textTodayTemplate + " " + today + " • " + textTotalTemplate + " " + balance;
            NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            long ts = System.currentTimeMillis();
            Notification notif = new Notification(R.drawable.ic_stat_balance_changed, ticker, ts);
            // Tapping dismisses the notification and opens PiBalance2.
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent notifIntent = new Intent(this, PiBalance2.class);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);

            notif.setLatestEventInfo(this, title, text, pIntent);
            // A fixed id means each new notification replaces the previous one instead of
            // stacking.
            final int notificationId = 0;
            mgr.notify(notificationId, notif);
        }

        stopSelf();
    }

    /**
     * Puts an up arrow before gains and a down arrow before losses, followed by the absolute
     * value. The sign test uses v before rounding, so 0.3 with roundTo0 gives an up arrow and 0,
     * while exactly zero gives plus-minus 0.
     */
    private static String formatChange(float v, boolean roundTo0) {
        float abs = Math.abs(v);
        String res = roundTo0 ? Math.round(abs) + "" : BalanceFormatter.formatBalance(abs);
        if(v > 0) {
            return "\u2191"+res;
        } else if(v < 0) {
            return "\u2193"+res;
        } else {
            return "\u00B10";
        }
    }

    /**
     * Defaults to rounding when the preference was never set.
     */
    private boolean isRoundBalance() {
        return preferences.getBoolean("st-widget-round-balance", true);
    }

}
