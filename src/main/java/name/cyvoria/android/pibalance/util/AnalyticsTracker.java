package name.cyvoria.android.pibalance.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Reports to the analytics agent what each call site means. The method names are the ones the
 * callers use: getInstance runs when a screen or service starts, startSession when one stops.
 */
public final class AnalyticsTracker {

    private final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public void getInstance() {
        FlurryAgent.onStartSession(context);
    }

    public void startSession() {
        FlurryAgent.onEndSession(context);
    }

    public void endSession() {
        FlurryAgent.onEvent("Main screen ready");
    }

    public void flushHits() {
        FlurryAgent.onEvent("Help opened");
    }

    public void resetTracker() {
        FlurryAgent.onEvent("Statistics opened");
    }

    public void trackResponseHandled() {
        FlurryAgent.onEvent("Response handled");
    }

    public void trackBalanceUpdated() {
        FlurryAgent.onEvent("Balance updated");
    }

    /**
     * A new feature was applied, or dismissed when applied is false.
     */
    public static void setDispatchPolicy(int featureId, boolean applied) {
        FlurryAgent.onEvent("Feature " + featureId + (applied ? " applied" : " dismissed"));
    }

    /**
     * The rate dialog was answered: true to rate now, false for later.
     */
    public static void setDebugEnabled(boolean rate) {
        FlurryAgent.onEvent(rate ? "Rate app accepted" : "Rate app postponed");
    }
}
