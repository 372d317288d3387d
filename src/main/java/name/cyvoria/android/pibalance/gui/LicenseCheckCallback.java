package name.cyvoria.android.pibalance.gui;

import com.flurry.android.FlurryAgent;

import name.cyvoria.android.pibalance.licensing.ProUnlocker;
import name.cyvoria.android.pibalance.util.AnalyticsTracker;
import name.cyvoria.android.pibalance.util.Logger;

/**
 * License check callback for the main activity that sets or clears the pro status based on the
 * reported code.
 */
final class LicenseCheckCallback implements com.google.android.a.a.m {

    final PiBalance2 balance;

    private LicenseCheckCallback(PiBalance2 balance) {
        this.balance = balance;
    }

    /**
     * The byte argument is ignored and only the balance reference is stored.
     */
    LicenseCheckCallback(PiBalance2 balance, byte marker) {
        this(balance);
    }

    @Override
    public final void a(int errorCode) {
        // Code 291 loads the stored pro status; any other code resets the pro status and sends a
        // "Piracy detected!" event to Flurry.
        switch (errorCode) {
            case 291:
                ProUnlocker.loadProStatus(balance);
                break;
            default:
                ProUnlocker.resetProStatus(balance);
                // A tracker is built for the activity before the event is sent, even though the
                // instance is not kept.
                new AnalyticsTracker(balance);
                FlurryAgent.onEvent("Piracy detected!");
        }
    }

    @Override
    public final void b(int code) {
        Logger.logError("Error during license check: " + code);
    }
}
