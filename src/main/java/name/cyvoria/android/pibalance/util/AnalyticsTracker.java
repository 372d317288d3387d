package name.cyvoria.android.pibalance.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Reports to the analytics agent: a session runs while a screen or service is started, and the
 * events tell what the user did.
 */
public final class AnalyticsTracker {

    private final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public void startSession() {
        FlurryAgent.onStartSession(context);
    }

    public void endSession() {
        FlurryAgent.onEndSession(context);
    }

    public void trackMainScreenReady() {
        FlurryAgent.onEvent("Main screen ready");
    }

    public void trackHelpOpened() {
        FlurryAgent.onEvent("Help opened");
    }

    public void trackStatisticsOpened() {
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
    public static void trackFeatureChoice(int featureId, boolean applied) {
        FlurryAgent.onEvent("Feature " + featureId + (applied ? " applied" : " dismissed"));
    }

    /**
     * The rate dialog was answered: true to rate now, false for later.
     */
    public static void trackRateAnswer(boolean rate) {
        FlurryAgent.onEvent(rate ? "Rate app accepted" : "Rate app postponed");
    }
}
