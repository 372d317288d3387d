package name.cyvoria.android.pibalance.gui;

import android.view.View;

/**
 * Opens the options for the feature id fixed at construction, whichever view was clicked.
 */
final class FeatureOptionClickListener implements View.OnClickListener {
    final PiBalance2 balance;
    final int featureId;

    FeatureOptionClickListener(PiBalance2 piBalance, int feature) {
        balance = piBalance;
        featureId = feature;
    }

    @Override
    public final void onClick(View view) {
        PiBalance2.selectBalanceOrder(balance, featureId);
    }
}
