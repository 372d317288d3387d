/*
 * Robolectric tests cover what the main balance screen shows and does. This includes first start,
 * stored replies with tappable amounts, the change graph and age label, the expandable reply
 * panel, the new-feature and USSD notice cards, the rating prompt and the menu. start() builds and
 * sets up the activity, then idles one second for startup work. smsUser inserts a SIM, sets SMS
 * request mode and saves replies through BalanceProvider before the screen starts. App-wide flags
 * such as the start counter and feature dismissals sit in the default preferences, and request
 * settings in the SIM preferences.
 */
package name.cyvoria.android.pibalance.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.echo.holographlibrary.Bar;

import java.util.Collections;

import name.cyvoria.android.pibalance.AppHost;
import name.cyvoria.android.pibalance.PiBalanceService;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.PreferencesHelper;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.stats.StatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<PiBalance2> controller;
    private PiBalance2 screen;

    @Before
    public void setUp() {
        AppHost.newProcess();
    }

    private void start() {
        controller = Robolectric.buildActivity(PiBalance2.class).setup();
        AppHost.idle(1000);
        screen = controller.get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private StyledClickableSpan[] spans() {
        // Only StyledClickableSpan spans over the whole reply text are returned, in text order.
        Spanned reply = (Spanned) ((TextView) view(R.id.lblLastResponseMessage)).getText();
        return reply.getSpans(0, reply.length(), StyledClickableSpan.class);
    }

    private SharedPreferences smsUser(String... replies) {
        AppHost.insertSim();
        SharedPreferences sim = PreferencesHelper.getPreferences(app);
        sim.edit().putString("request-mode", "SMS").putString("request-address", "100")
                .putString("request-message", "BAL").apply();
        for (String reply : replies) {
            // Replies are saved in order, so the last one is the current balance and earlier ones
            // make up the history.
            BalanceProvider.getInstance().saveResponse(reply);
        }
        return sim;
    }

    /**
     * Any enabled accessibility service whose package name equals this app's counts as the app's
     * own.
     */
    private void accessibilityOn() {
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = app.getPackageName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolve);
        shadowOf(app.getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    @Test
    public void newUserSeesCardsAndSettingsDialog() {
        // Without a SIM, start shows the operator-settings dialog, zero values and the
        // new-features card.
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_operators_settings_needed_header), shadowOf(dialog).getTitle());
        assertEquals("0.00", text(R.id.lblBalanceValue));
        assertEquals("0.00", text(R.id.lblTodayValue));
        assertEquals("LAST CHANGE", text(R.id.lblLast));
        assertEquals("BALANCE", text(R.id.lblBalance));
        assertEquals(View.VISIBLE, view(R.id.card_new_features).getVisibility());
        assertEquals(View.GONE, view(R.id.card_full_response).getVisibility());
        assertFalse(shadowOf(((ViewGroup) view(R.id.now_layout)).getChildAt(0)).getAnimations().isEmpty());
        // The first start also launches the background service and counts one start.
        assertEquals(PiBalanceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, defaults.getInt("start-counter", 0));
        assertFalse(defaults.getBoolean("pro-unlocked", true));
    }

    @Test
    public void smsUserWithoutReplySendsFirstRequest() {
        smsUser();
        start();
        // An SMS user with no stored reply sends the first request on start and gets no dialog.
        assertEquals("BAL", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.lblLastResponseMessage), text(R.id.lblLastResponseMessage));
        // The refresh item is hidden while that request is pending.
        assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh));
    }

    @Test
    public void storedReplyShowsChangeLinksGraphAndAgeUnits() {
        // 20.00 then 12.50 gives -7.50; the date in the second reply yields no span, leaving two
        // amounts.
        SharedPreferences sim = smsUser("Balance 20.00", "Balance 12.50 UAH, bonus 3.00 UAH on 01.02.2024");
        start();
        assertEquals("12.50", text(R.id.lblBalanceValue));
        assertEquals("-7.50", text(R.id.lblTodayValue));
        assertEquals("-7.50", text(R.id.lblLastValue));
        assertEquals(2, spans().length);
        assertEquals(View.GONE, view(R.id.expand_btn).getVisibility());
        int drawn = 0;
        // Exactly one bar has a height: the 7.50 drop, drawn as a positive value in the negative
        // color.
        for (Bar bar : screen.balanceGraph.getBars()) {
            if (bar.getValue() > 0) {
                drawn++;
                assertEquals(7.5f, bar.getValue(), 0.001f);
                assertEquals(app.getColor(R.color.graph_bar_negative), bar.getColor());
            }
        }
        assertEquals(1, drawn);
        long[] ages = {0, 30, 60, 3600, 7300, 3 * 86400};
        // Hours are truncated: 7300 s is 2.03 hours and reads "2 HOURS AGO". A timestamp of 0
        // shows the plain label.
        String[] labels = {"LAST CHANGE", "30 SEC AGO", "1 MIN AGO", "1 HOURS AGO", "2 HOURS AGO", "3 DAYS AGO"};
        for (int i = 0; i < ages.length; i++) {
            sim.edit().putLong("last-resp-time", ages[i] == 0 ? 0 : System.currentTimeMillis() - ages[i] * 1000).apply();
            // Clicking the graph bar re-reads the last-reply time and rewrites the label.
            view(R.id.graphBar).performClick();
            assertEquals(labels[i], text(R.id.lblLast));
        }
    }

    @Test
    public void tappingAnAmountMakesItTheBalance() {
        SharedPreferences sim = smsUser("Balance 12.50 UAH, bonus 3.00 UAH");
        start();
        View reply = view(R.id.lblLastResponseMessage);
        // The first span is already the balance, so tapping it shows no toast.
        spans()[0].onClick(reply);
        assertEquals(0, ShadowToast.shownToastCount());
        // Tapping the second amount makes 3.00 the balance and stores its zero-based position 1 in
        // "order-balance".
        spans()[1].onClick(reply);
        assertEquals(app.getString(R.string.balance_counter_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("3.00", text(R.id.lblBalanceValue));
        assertEquals(1, sim.getInt("order-balance", 0));
        Spanned text = (Spanned) ((TextView) reply).getText();
        assertEquals("3.00", text.subSequence(text.getSpanStart(spans()[1]), text.getSpanEnd(spans()[1])).toString());
        TextPaint paint = new TextPaint();
        // The span in use is drawn in the used color without underline; the others are underlined
        // in the available color.
        spans()[1].updateDrawState(paint);
        assertEquals(app.getColor(R.color.counter_used), paint.getColor());
        assertFalse(paint.isUnderlineText());
        spans()[0].updateDrawState(paint);
        assertEquals(app.getColor(R.color.counter_available), paint.getColor());
        assertTrue(paint.isUnderlineText());
    }

    @Test
    public void replyPanelExpandsAndCollapses() {
        // A reply of several lines gets an expand button, unlike a single short line.
        smsUser("Balance 12.50 UAH.\nTariff\nMinutes 100\nSMS 50\nInternet 3 GB\nUntil 01.02.2024");
        start();
        View content = view(R.id.lblLastResponseMessage);
        ImageButton button = (ImageButton) view(R.id.expand_btn);
        int collapsed = content.getHeight();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The height animation needs time to finish before the height is measured.
        AppHost.idle(1000);
        assertTrue(content.getHeight() > collapsed);
        assertEquals(R.drawable.ic_action_less, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        AppHost.idle(1000);
        assertEquals(collapsed, content.getHeight());
        assertEquals(R.drawable.ic_action_more, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newFeatureCancelDismissesAndApplySwitchesToUssd() {
        SharedPreferences sim = smsUser("Balance 12.50");
        accessibilityOn();
        // With the app's accessibility service enabled and SMS mode set, the feature card offers
        // USSD.
        start();
        assertEquals(app.getString(R.string.newFeatureUSSD), text(R.id.lblNewFeatureDetail));
        // Cancel hides the card and keeps SMS, and the card stays hidden on the next start.
        view(R.id.btnNewFeatureCancel).performClick();
        assertEquals(View.GONE, view(R.id.card_new_features).getVisibility());
        assertEquals("SMS", sim.getString("request-mode", null));
        start();
        assertEquals(View.GONE, view(R.id.card_new_features).getVisibility());
        // Removing "featureID7" brings the card back; Apply then switches to USSD and shows the
        // USSD notice card.
        defaults.edit().remove("featureID7").apply();
        start();
        view(R.id.btnNewFeatureApply).performClick();
        assertEquals(View.GONE, view(R.id.card_new_features).getVisibility());
        assertEquals("USSD", sim.getString("request-mode", null));
        assertFalse(defaults.getBoolean("featureID7", true));
        assertNotNull(view(R.id.ussd_notices));
    }

    @Test
    public void ussdNoticeOkAndPermissionCard() {
        AppHost.insertSim();
        accessibilityOn();
        start();
        ViewGroup cards = (ViewGroup) view(R.id.now_layout);
        // The notice card sits directly before the balance card.
        assertEquals(cards.indexOfChild(view(R.id.card_balance)) - 1, cards.indexOfChild(view(R.id.ussd_notices)));
        // OK removes the notice from the layout and stores acceptance, so a restart does not show
        // it again.
        view(R.id.ussd_notices_btn_ok).performClick();
        assertNull(view(R.id.ussd_notices));
        assertTrue(defaults.getBoolean("ussd-notices-accepted", false));
        controller.pause().stop().start();
        assertNull(view(R.id.ussd_notices));
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Collections.emptyList());
        int sdk = Build.VERSION.SDK_INT;
        // With no enabled service and SDK 25 during restart, the permission card is shown; finally
        // restores the real SDK value even if the restart throws.
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
            controller.pause().stop().start();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        view(R.id.btn_grant_read_ussd_permission).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void twentiethStartOffersRatingOnce() {
        AppHost.insertSim();
        PreferencesHelper.getPreferences(app).edit().putString("ussd-request-code", "*100#").apply();
        // Start 21 shows no dialog, start 20 shows the rating dialog, and each start adds one to
        // the counter.
        for (int count : new int[] {21, 20}) {
            ShadowDialog.reset();
            defaults.edit().putInt("start-counter", count).apply();
            start();
            assertEquals(count == 20, ShadowDialog.getLatestDialog() != null);
            assertEquals(count + 1, defaults.getInt("start-counter", 0));
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_rate_app_header), shadowOf(dialog).getTitle());
        // The positive button opens the store page for this package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        defaults.edit().putInt("start-counter", 20).apply();
        // Without an active network, start 20 shows no rating dialog and leaves the counter at 20.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(20, defaults.getInt("start-counter", 0));
        // Restored so later tests see an active network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
    }

    @Test
    public void menuOpensScreensAndRefreshShowsProgress() {
        smsUser("Balance 12.50 UAH");
        start();
        Class<?>[] screens = {StatisticsActivity.class, HelpActivity.class, SettingsActivity.class};
        int[] items = {R.id.menu_statistics, R.id.menu_help, R.id.menu_settings};
        for (int i = 0; i < items.length; i++) {
            shadowOf(screen).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // While roaming, refresh sends nothing and the refresh item stays visible.
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        AppHost.idle(100);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertNotNull(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh));
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(false);
        // Off roaming, refresh sends the SMS and hides the item while the request is pending.
        shadowOf(screen).clickMenuItem(R.id.menu_refresh);
        AppHost.idle(100);
        assertEquals("BAL", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertNull(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh));
    }
}
