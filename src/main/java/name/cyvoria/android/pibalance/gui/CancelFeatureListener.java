/*
 * Handles the cancel button on a new-feature card. It dismisses the feature without applying it,
 * rebuilds the feature cards and records the refusal.
 */
package name.cyvoria.android.pibalance.gui;

import android.view.View;

import name.cyvoria.android.pibalance.util.AnalyticsTracker;
import name.cyvoria.android.pibalance.util.Logger;

final class CancelFeatureListener implements View.OnClickListener {

    final PiBalance2 balance;
    final int featureId;

    CancelFeatureListener(PiBalance2 balance, int featureId) {
        this.balance = balance;
        this.featureId = featureId;
    }

    @Override
    public final void onClick(View view) {
        Logger.logDebug("Cancel clicked for feature " + featureId);
        PiBalance2.dismissFeature(balance, featureId);
        balance.setupNewFeatures();
        // Passing false marks the choice as declined, the counterpart of ApplyFeatureListener's
        // true.
        AnalyticsTracker.trackFeatureChoice(featureId, false);
    }
}
