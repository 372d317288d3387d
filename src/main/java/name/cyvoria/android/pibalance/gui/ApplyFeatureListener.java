/*
 * Handles the apply button on a new-feature card. It applies the feature and dismisses it through
 * PiBalance2, then rebuilds the feature cards and records the choice.
 */
package name.cyvoria.android.pibalance.gui;

import android.view.View;

import name.cyvoria.android.pibalance.util.AnalyticsTracker;
import name.cyvoria.android.pibalance.util.Logger;

final class ApplyFeatureListener implements View.OnClickListener {


    final PiBalance2 balance;
    final int featureId;

    ApplyFeatureListener(PiBalance2 piBalance, int feature) {
        balance = piBalance;
        featureId = feature;
    }

    @Override
    public final void onClick(View view) {
        Logger.logDebug("Apply clicked for feature " + featureId);
        PiBalance2.applyFeature(balance, featureId);
        PiBalance2.dismissFeature(balance, featureId);
        balance.setupNewFeatures();
        // Passing true records the choice as applied; CancelFeatureListener sends false for the
        // same feature id.
        AnalyticsTracker.trackFeatureChoice(featureId, true);
    }
}
