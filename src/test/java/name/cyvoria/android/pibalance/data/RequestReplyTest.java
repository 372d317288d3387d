/*
 * End-to-end tests send a balance request by SMS or USSD and route the reply into the main screen
 * and the change database. A custom TelephonyManager shadow records the USSD code and callback, so
 * tests deliver replies themselves. Other helpers build incoming SMS broadcasts, fake the system
 * USSD dialog for the accessibility receiver, click the refresh menu item, and read displayed text
 * after running services. setUp gives every test a fresh process, a SIM and a started main screen.
 */
package name.cyvoria.android.pibalance.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.*;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import name.cyvoria.android.pibalance.AppHost;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.db.model.Change;
import name.cyvoria.android.pibalance.gui.PiBalance2;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.receivers.USSDResponseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestReplyTest.Ussd.class)
public class RequestReplyTest {

    /**
     * Instead of sending, the shadow stores the code and callback in static fields. Only the
     * callback is cleared in setUp.
     */
    @Implements(TelephonyManager.class)
    public static class Ussd extends ShadowTelephonyManager {
        static String code;
        static TelephonyManager.UssdResponseCallback callback;

        @Implementation
        protected void sendUssdRequest(String c, TelephonyManager.UssdResponseCallback cb, Handler h) {
            code = c;
            callback = cb;
        }
    }

    /**
     * The reply's "125,50" is shown as "125.50", and its date must not be taken as an amount.
     */
    private static final String REPLY = "Balance 125,50. Valid till 12.05.2027";
    private Context app;
    private PiBalance2 activity;
    private SharedPreferences prefs;
    /**
     * An array, so the anonymous receiver below can increment it.
     */
    private final int[] others = {0};

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.insertSim();
        app = RuntimeEnvironment.getApplication();
        Ussd.callback = null;
        prefs = PreferencesHelper.getPreferences(app);
        activity = Robolectric.buildActivity(PiBalance2.class).setup().get();
        AppHost.idle(2000);
        AppHost.runServices();
    }

    private String shown(int id) throws Exception {
        // Services run first, so a pending reply has been handled before the view is read.
        AppHost.runServices();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void refresh() {
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    }

    private List<Change> rows() throws Exception {
        return DatabaseHolder.getInstance().getChangeDao().queryForAll();
    }

    private void sms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // One PDU is encoded per part, so several parts arrive as one multipart message.
            byte[] body = com.android.internal.telephony.gsm.SmsMessage.getDeliverPdu(null, from, parts[i], 0).encodedMessage;
            // Each PDU is one byte longer than the encoded body, with a zero byte in front.
            pdus[i] = new byte[body.length + 1];
            System.arraycopy(body, 0, pdus[i], 1, body.length);
        }
        // The broadcast is ordered, so one receiver can stop it from reaching later ones; the
        // "others" counter shows whether that happened.
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus), null);
    }

    private boolean dialog(String text) {
        // A root holding a TextView with the text and a Button stands in for the system USSD alert
        // window.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain(), label = AccessibilityNodeInfo.obtain(), button = AccessibilityNodeInfo.obtain();
        label.setClassName("android.widget.TextView");
        label.setText(text);
        button.setClassName("android.widget.Button");
        shadowOf(root).addChild(label);
        shadowOf(root).addChild(button);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName("com.android.phone.UssdAlertActivity");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        Robolectric.buildService(USSDResponseReceiver.class).create().get().onAccessibilityEvent(event);
        // True when the receiver performed an action on the button, meaning it took the dialog as
        // a balance reply.
        return !shadowOf(button).getPerformedActions().isEmpty();
    }

    @Test
    public void smsRequestAndReply() throws Exception {
        prefs.edit().putString("request-mode", "SMS").putString("request-address", "111")
                .putString("request-message", "BAL").putString("response-addresses", "Oper;111").apply();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { others[0]++; }
        }, filter);
        refresh();
        assertEquals("111", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("BAL", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // Two parts from the allowed sender are joined into exactly REPLY.
        sms("111", "Balance 125,50. ", "Valid till 12.05.2027");
        assertEquals("125.50", shown(R.id.lblBalanceValue));
        assertEquals(REPLY, shown(R.id.lblLastResponseMessage));
        assertEquals(125.5f, rows().get(0).getValue(), 0.001);
        refresh();
        sms("111", "Balance 120.00");
        // 120.00 after 125.50 gives -5.50 both for today and for the last change.
        assertEquals("120.00 -5.50 -5.50", shown(R.id.lblBalanceValue) + " " + shown(R.id.lblTodayValue) + " " + shown(R.id.lblLastValue));
        // The operator's reply was not passed on to the other receiver.
        assertEquals(0, others[0]);
        // A reply from an unlisted sender changes nothing, adds no row, and does reach the other
        // receiver.
        sms("222", "Balance 99");
        assertEquals("120.00", shown(R.id.lblBalanceValue));
        assertEquals(2, rows().size());
        assertEquals(1, others[0]);
    }

    @Test
    public void ussdReplyThroughCallback() throws Exception {
        prefs.edit().putString("ussd-request-code", "*100#").apply();
        refresh();
        assertEquals("*100#", Ussd.code);
        Ussd.callback.onReceiveUssdResponse(null, Ussd.code, REPLY);
        assertEquals("125.50", shown(R.id.lblBalanceValue));
        assertEquals(REPLY, shown(R.id.lblLastResponseMessage));
        refresh();
        Ussd.callback.onReceiveUssdResponse(null, Ussd.code, "Balance 120.00");
        assertEquals("120.00 -5.50 -5.50", shown(R.id.lblBalanceValue) + " " + shown(R.id.lblTodayValue) + " " + shown(R.id.lblLastValue));
        assertEquals(2, rows().size());
    }

    @Test
    public void ussdReplyThroughDialogBelowApi26() throws Exception {
        prefs.edit().putString("ussd-request-code", "*100#").apply();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 25 is in effect only while the strategy is created, so the provider keeps the
        // dialog-based USSD strategy after the real value is restored.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        BalanceProvider.getInstance().getUssdStrategy();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // The app's own accessibility service, as declared in its manifest, must report visual
        // feedback and is then listed as enabled.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo(app.getPackageManager().queryIntentServices(
                new Intent("android.accessibilityservice.AccessibilityService"), PackageManager.GET_META_DATA).get(0), app);
        assertEquals(AccessibilityServiceInfo.FEEDBACK_VISUAL, info.feedbackType);
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        refresh();
        Intent call = shadowOf((android.app.Application) app).getNextStartedActivity();
        // Below API 26 the request is a dial of the "tel:" URI for the code.
        assertEquals("tel:*100#", call.getScheme() + ":" + call.getData().getSchemeSpecificPart());
        assertTrue(dialog(REPLY));
        assertEquals("125.50", shown(R.id.lblBalanceValue));
        refresh();
        // A dialog without a balance is left open; the shown reply and row count stay as before.
        assertFalse(dialog("Unknown service"));
        assertEquals(REPLY, shown(R.id.lblLastResponseMessage));
        assertEquals(1, rows().size());
    }

    @Test
    public void smsSenderAndPendingRules() throws Exception {
        BalanceProvider provider = BalanceProvider.getInstance();
        prefs.edit().putString("request-mode", "SMS").putString("request-address", "111").apply();
        // Only the address is set and there is no message, so nothing is sent.
        provider.requestBalance(true);
        prefs.edit().putString("request-message", "BAL").putString("response-addresses", "Oper;111").apply();
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        // While roaming, nothing is sent either.
        provider.requestBalance(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(false);
        // The passed flag is false, and nothing is sent despite full settings; the assertion
        // covers all three calls.
        provider.requestBalance(false);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        RequestStrategy sms = provider.getSmsStrategy();
        BalanceResponse reply = new BalanceResponse(REPLY, 0);
        reply.setAddress("OPER");
        // The sender matches "Oper" apart from case, but no request is pending, so the reply is
        // rejected.
        assertFalse(sms.handleResponse(reply));
        provider.requestBalance(true);
        provider.requestBalance(true);
        assertTrue(provider.isWaitingForResponse());
        reply.setAddress("333");
        assertFalse(sms.handleResponse(reply));
        reply.setAddress("OPER");
        // Two requests allow exactly two accepted replies; the third is rejected and the pending
        // count is back to 0.
        assertTrue(sms.handleResponse(reply) && sms.handleResponse(reply));
        assertFalse(sms.handleResponse(reply) || provider.hasSentRequests());
        // Decrementing at zero leaves the counter at 0, so the next increment returns 1.
        provider.decrementSentRequests();
        assertEquals(1, provider.incrementSentRequests());
    }

    @Test
    public void ussdPresenceWindowAndFailure() throws Exception {
        UssdRequester ussd = (UssdRequester) BalanceProvider.getInstance().getUssdStrategy();
        assertTrue(ussd.handleResponse(new BalanceResponse("Balance 1", 0)));
        ussd.setUserPresenceTime(System.currentTimeMillis() - 5000);
        // A presence time 5 seconds old makes the reply rejected; 0 and the current time both let
        // it through.
        assertFalse(ussd.handleResponse(new BalanceResponse("Balance 2", 0)));
        ussd.setUserPresenceTime(0);
        assertTrue(ussd.handleResponse(new BalanceResponse("Balance 3", 0)));
        ussd.setUserPresenceTime(System.currentTimeMillis());
        assertTrue(ussd.handleResponse(new BalanceResponse("Balance 4", 0)));
        prefs.edit().putString("ussd-request-code", "*100#").apply();
        refresh();
        // The failure callback clears the pending request without a new balance.
        Ussd.callback.onReceiveUssdResponseFailed(null, Ussd.code, TelephonyManager.USSD_RETURN_FAILURE);
        assertFalse(BalanceProvider.getInstance().hasSentRequests());
        assertEquals("4.00", shown(R.id.lblBalanceValue));
        // "Balance 1", "Balance 3" and "Balance 4" each added a row; the rejected "Balance 2" did
        // not.
        assertEquals(3, rows().size());
    }
}
