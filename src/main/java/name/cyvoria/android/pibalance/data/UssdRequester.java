/*
 * Sends a balance-check USSD code and filters the replies before passing them on. On API 26 and
 * later it uses TelephonyManager's USSD API, with callbacks run on the main looper. On older
 * devices it first requires this app's own accessibility service to be enabled, then places a call
 * to the code. send and handleResponse share two things: the BalanceProvider's sent-request
 * counter, and per-request send times in shared preferences. Each send stores its time under the
 * number the counter returns, and each accepted response reads a time back under the number
 * decrementSentRequests returns.
 */
package name.cyvoria.android.pibalance.data;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

import name.cyvoria.android.pibalance.responses.UssdConfig;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.SimInfo;

public final class UssdRequester implements RequestStrategy {

  private final Context context;
  private final BalanceProvider settings;
  /**
   * Main looper on API 26+, otherwise null; only sendUssdRequestOreo uses it, to build the Handler
   * that delivers USSD callbacks.
   */
  private final Looper _looper;
  /**
   * Fixed at construction; when true, sends go through sendUssdRequest instead of a call intent
   * and the accessibility check is skipped.
   */
  private final boolean _useOreoApi;

  /**
   * Epoch milliseconds; null until handleResponse first loads it or setUserPresenceTime sets it.
   * Volatile so a write on one thread is seen by reads on another.
   */
  private volatile Long userPresenceTime;

  /**
   * Per-request send times live here, while the user presence time is kept in the default shared
   * preferences.
   */
  private final SharedPreferences prefs;

  public UssdRequester(Context context, BalanceProvider settings) {
    this.context = context;
    this.settings = settings;
    prefs = PreferencesHelper.getPreferences(this.context);
    _useOreoApi = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    _looper = _useOreoApi ? Looper.getMainLooper() : null;
  }

  /**
   * Returns true only when a request was actually issued. Before Oreo nothing happens unless the
   * accessibility service is on, and a disabled USSD config also yields false.
   */
  @Override
  public boolean send(boolean isRequestedByUser) {
    boolean result = false;
    final boolean useOreoApi = _useOreoApi;
    if (useOreoApi || isAccessibilityServiceEnabled(context)) {
      final UssdConfig ussdConfig = settings.getConfig().getUssd();
      if (!ussdConfig.isEnabled()) {
        return false;
      }
      final String reqNum = ussdConfig.getRequestNumber();
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      final boolean screenOn = powerManager.isScreenOn();
      // A user request goes out whatever the screen state; a background request goes out only
      // while the screen is off.
      if (isRequestedByUser || !screenOn) {
        // Without a valid SIM nothing is sent and the sent-request counter is left unchanged.
        if (new SimInfo(context).hasValidSim()) {
          if (useOreoApi) {
            sendUssdRequestOreo(reqNum);
          } else {
            startCall(reqNum);
          }
          if (isRequestedByUser) {
            settings.resetSentRequests();
          }
          // E.g. if incrementSentRequests returns 3, the time is saved as
          // key-request-timestamp-number-3.
          prefs.edit()
              .putLong("key-request-timestamp-number-" + settings.incrementSentRequests(),
                  System.currentTimeMillis())
              .apply();
          Logger.logDebug("USSD request was sent. Code=" + reqNum);
          result = true;
        } else {
          Logger.logDebug("Couldn't send USSD request. Network not available");
        }
      } else {
        Logger.logDebug("Avoid to send background ussd request, because SCREEN is ON");
      }
    }
    return result;
  }

  /**
   * Returns false when a response is ignored. A response that arrives while no request is pending
   * is accepted only within one second of the stored user presence time.
   */
  @Override
  public boolean handleResponse(final BalanceResponse balanceResponse) {
    boolean result = true;
    if (!settings.hasSentRequests()) {
      final long now = System.currentTimeMillis();
      // The default of now - 1000 gives a duration of exactly 1000 ms, which still passes the >
      // 1000 check below.
      if (userPresenceTime == null) {
        userPresenceTime =
            PreferenceManager.getDefaultSharedPreferences(context).getLong("key-user-presence-time",
                now - 1000);
      }
      // A stored presence time of 0 counts as zero duration, so the response is accepted. E.g.
      // presence at 10000 and now at 12500 gives 2500 ms, and the response is dropped.
      final long userPresenceDuration = (userPresenceTime == 0) ? 0 : now - userPresenceTime;
      Logger.logDebug("Response not waited, and userPresenceDuration = " + userPresenceDuration);
      if (userPresenceDuration > 1000) {
        Logger.logDebug("Ignore unwanted response, userPresenceDuration > 1000");
        return false;
      }
    }
    // The counter is decremented even for responses that later fail the digit check.
    final int requestNumber = settings.decrementSentRequests();
    // Falls back to the current time when no send time was stored under that number.
    final long timestamp = prefs.getLong("key-request-timestamp-number-" + requestNumber, System
        .currentTimeMillis());
    balanceResponse.setTimestamp(timestamp);
    // (?s) lets . match line breaks, so a digit anywhere in a multi-line reply counts.
    if (!balanceResponse.getText().matches("(?s).*[0-9].*")) {
      if (settings.isLastRequestManual()) {
        Logger.logDebug("Ignore a weird ussd response but don't close dialog");
        result = false;
      } else {
        Logger.logDebug("Ignore a weird ussd response and close dialog");
      }
    } else {
      ResponseHandlerService.sendResponse(this.context, balanceResponse);
    }
    return result;
  }

  /**
   * Uri.encode escapes characters such as # so the code survives inside a tel: URI. NEW_TASK is
   * required when starting an activity from a non-Activity context.
   */
  private void startCall(String reqNum) {
    Intent intent = new Intent(Intent.ACTION_CALL);
    intent.setData(Uri.parse("tel:" + Uri.encode(reqNum)));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Ask the dialer to use the first SIM slot
    intent.putExtra("simId", 0);
    intent.putExtra("subscription", 0);
    intent.putExtra("simSlot", 0);
    intent.putExtra("phone_type", TelephonyManager.PHONE_TYPE_GSM);

    intent.putExtra("fromDialer", true);
    this.context.startActivity(intent);
  }

  /**
   * Updates both the cached field and the default preferences, so the new time is seen at once and
   * also by a later instance that loads it lazily.
   */
  public void setUserPresenceTime(long time) {
    userPresenceTime = time;
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putLong("key-user-presence-time", time)
        .apply();
  }

  /**
   * True if any enabled accessibility service with visual feedback belongs to this app's package.
   * Services enabled only under other feedback types are not returned by this query.
   */
  public static boolean isAccessibilityServiceEnabled(Context context) {
    boolean result = false;
    final AccessibilityManager accessibilityService =
        (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    final List<AccessibilityServiceInfo> services;
    //noinspection ResourceType
    services = accessibilityService.getEnabledAccessibilityServiceList(
        AccessibilityServiceInfo.FEEDBACK_VISUAL);
    final String myPackageName = context.getPackageName();
    for (AccessibilityServiceInfo info : services) {
      if (myPackageName.equals(info.getResolveInfo().serviceInfo.packageName)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Both callbacks feed handleResponse and discard its result. A failure becomes a digit-free
   * text, so the digit check drops it, with the counter still decremented.
   */
  @TargetApi(26)
  private void sendUssdRequestOreo(final String reqNum) {
    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    telephonyManager.sendUssdRequest(reqNum, new TelephonyManager.UssdResponseCallback() {
      @Override
      public void onReceiveUssdResponse(final TelephonyManager telephonyManager,
          final String request, final CharSequence response) {
        super.onReceiveUssdResponse(telephonyManager, request, response);
        handleResponse(new BalanceResponse(response.toString(), 0));
      }

      @Override
      public void onReceiveUssdResponseFailed(final TelephonyManager telephonyManager,
          final String request, final int failureCode) {
        super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode);
        Logger.logDebug("USSD request failed: " + failureCode);
        handleResponse(new BalanceResponse("USSD request failed", 0));
      }
    }, new Handler(_looper));
  }
}
