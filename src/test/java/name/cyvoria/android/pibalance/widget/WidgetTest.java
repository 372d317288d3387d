/*
 * Robolectric tests of the home-screen widgets and the balance-change notification. reply() passes
 * a BalanceResponse to ResponseHandlerService and runs the queued services. draw() writes the
 * widget style, alignment and rounding preferences and runs RefreshService, so the widget views
 * read through ShadowAppWidgetManager show the new settings. The tests cover widget texts and
 * styles, a click into the app, widget deletion, and when notifications are posted.
 */
package name.cyvoria.android.pibalance.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import name.cyvoria.android.pibalance.AppHost;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.BalanceResponse;
import name.cyvoria.android.pibalance.data.PreferencesHelper;
import name.cyvoria.android.pibalance.data.ResponseHandlerService;
import name.cyvoria.android.pibalance.gui.PiBalance2;
import name.cyvoria.android.pibalance.gui.SettingsActivity;
import name.cyvoria.android.pibalance.pro.R;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AppHost.newProcess();
        AppHost.insertSim();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Sends the response and runs services, so the stored balance, widgets and notification are
     * updated before the next assertion.
     */
    private void reply(String text, DateTime time) throws Exception {
        ResponseHandlerService.sendResponse(app, new BalanceResponse(text, time.getMillis()));
        AppHost.runServices();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void widgetsShowTheBalanceFollowSettingsAndOpenTheApp() throws Exception {
        int[] ids = widgets.createWidgets(BalanceWidgetProvider.class, R.layout.widget_like_icon, 2);
        // The update broadcast registers both widget ids with BalanceProvider.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        reply("Balance 100.40", DateTime.now().minusDays(1));
        reply("Balance 90.10", DateTime.now());
        assertEquals(Arrays.asList(ids[0], ids[1]), BalanceProvider.getInstance().getWidgetIds());
        for (int id : ids) {
            // The move from 100.40 yesterday to 90.10 today shows as "90" and "-10" in the default
            // icon style.
            assertEquals("90", text(id, R.id.balance));
            assertEquals("-10", text(id, R.id.today));
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference("st-widget-style")).setValue("text");
        AppHost.runServices();
        // The text style shows the same -10 with a down arrow instead of a minus sign.
        assertEquals("\u219310", text(ids[1], R.id.today));

        // Clicking a widget starts PiBalance2, and that activity then shows later replies, here
        // 80.00.
        widgets.getViewFor(ids[0]).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PiBalance2.class.getName(), started.getComponent().getClassName());
        PiBalance2 main = Robolectric.buildActivity(PiBalance2.class, started).setup().get();
        AppHost.idle(2000);
        reply("Balance 80.00", DateTime.now());
        assertEquals("80.00", ((TextView) main.findViewById(R.id.lblBalanceValue)).getText().toString());

        // The delete broadcast removes only ids[0] from the ids BalanceProvider keeps.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, BalanceWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        AppHost.idle(0);
        assertEquals(Collections.singletonList(ids[1]), BalanceProvider.getInstance().getWidgetIds());
    }

    @Test
    public void replyThatMovesTheBalanceNotifies() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("st-notification-enable", true).commit();
        reply("Balance 100.40", DateTime.now().minusDays(1));
        reply("Balance 90.10", DateTime.now());
        Notification n = notifications.getNotification(0);
        // The difference of -10.30 appears with an arrow in the title and as today's change in the
        // text.
        assertEquals("Balance changed: \u219310.30", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today: \u219310.30 \u2022 Balance: 90.10", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_balance_changed, n.icon);
        assertEquals(PiBalance2.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        app.getSystemService(NotificationManager.class).cancelAll();
        // A reply with an unchanged balance of 90.10 posts no notification.
        reply("Balance 90.10", DateTime.now());
        assertEquals(0, notifications.size());
    }

    /**
     * Stores the style, top-alignment and rounding flags in the default preferences, then redraws
     * through RefreshService and returns the widget's root view.
     */
    private View draw(int id, String style, boolean top, boolean round) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("st-widget-style", style)
                .putBoolean("st-widget-align-top", top).putBoolean("st-widget-round-balance", round).commit();
        app.startService(new Intent(app, RefreshService.class));
        AppHost.runServices();
        return widgets.getViewFor(id);
    }

    @Test
    public void stylesAlignmentRoundingAndArrows() throws Exception {
        int id = widgets.createWidget(BalanceWidgetProvider.class, R.layout.widget_like_icon);
        // The currency is stored in the SIM-specific preferences, and the circle style shows it
        // next to the balance.
        PreferencesHelper.getPreferences(app).edit().putString(app.getString(R.string.keyCurrency), "EUR").commit();
        reply("Balance 100.40", DateTime.now().minusDays(1));
        reply("Balance 100.40", DateTime.now());
        int top = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With the icon style and top alignment, gravity is TOP | CENTER_HORIZONTAL. With rounding
        // off, 100.40 is shown, and a zero daily change hides the today field.
        assertEquals(top, ((LinearLayout) draw(id, "icon", true, false)).getGravity());
        assertEquals("100.40", text(id, R.id.balance));
        assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.today).getVisibility());
        draw(id, "text", true, true);
        // The text style shows a zero change as ±0, and rounding gives 100.
        assertEquals("100 \u00B10", text(id, R.id.balance) + " " + text(id, R.id.today));
        assertEquals(Gravity.CENTER, ((LinearLayout) draw(id, "circle", false, true)).getGravity());
        assertEquals("100 EUR", text(id, R.id.balance) + " " + text(id, R.id.currency));
        assertEquals(top, ((LinearLayout) draw(id, "circle", true, true)).getGravity());
        // An unknown style falls back to the icon layout and is centered even though top alignment
        // is on.
        View fallback = draw(id, "unknown", true, true);
        assertEquals(Gravity.CENTER, ((LinearLayout) fallback).getGravity());
        assertNotNull(fallback.findViewById(R.id.iconWidget));

        reply("Balance 100.00", DateTime.now());
        // A day change of -0.40 keeps the icon's today field hidden, while the text style shows it
        // as ↓0.
        assertEquals(View.INVISIBLE, draw(id, "icon", false, true).findViewById(R.id.today).getVisibility());
        draw(id, "text", false, true);
        assertEquals("\u21930", text(id, R.id.today));
        reply("Balance 97.90", DateTime.now());
        // A change of -2.50 with rounding shows as ↓3 in the text style but as -2 in the icon
        // style, next to a balance of 98.
        assertEquals("\u21933", text(id, R.id.today));
        assertEquals(View.VISIBLE, draw(id, "icon", false, true).findViewById(R.id.today).getVisibility());
        assertEquals("98 -2", text(id, R.id.balance) + " " + text(id, R.id.today));
    }

    @Test
    public void notificationSwitchAndThreshold() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("st-notification-enable", true).commit();
        reply("Balance 100.00", DateTime.now().minusDays(1));
        // A rise from 100.00 to 100.50 gives an up-arrow title of 0.50, while the text shows ±0
        // for today.
        reply("Balance 100.50", DateTime.now());
        Notification n = notifications.getNotification(0);
        assertEquals("Balance changed: \u21910.50", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Today: \u00B10 \u2022 Balance: 100.50", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.cancelAll();

        prefs.edit().putBoolean("st-notification-enable", false).commit();
        // Posts nothing while the switch is off.
        reply("Balance 99.00", DateTime.now());
        prefs.edit().putBoolean("st-notification-enable", true).commit();
        // A move of 0.005 below 99.00 posts nothing, while 98.985 posts a notification titled
        // ↓0.01.
        reply("Balance 98.995", DateTime.now());
        assertEquals(0, notifications.size());
        reply("Balance 98.985", DateTime.now());
        assertEquals("Balance changed: \u21930.01", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
