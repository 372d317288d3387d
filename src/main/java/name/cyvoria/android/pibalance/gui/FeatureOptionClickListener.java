package name.cyvoria.android.pibalance.gui;

import android.view.View;

/**
 * Selects the balance order fixed at construction, whichever view was clicked.
 */
final class FeatureOptionClickListener implements View.OnClickListener {
    final PiBalance2 balance;
    final int order;

    FeatureOptionClickListener(PiBalance2 piBalance, int order) {
        balance = piBalance;
        this.order = order;
    }

    @Override
    public final void onClick(View view) {
        PiBalance2.selectBalanceOrder(balance, order);
    }
}
