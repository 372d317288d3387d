package name.cyvoria.android.pibalance.gui;

import android.view.View;

/**
 * Every click calls refreshBalance(), which also reloads the graph, whichever view was clicked.
 */
final class ReloadClickListener implements View.OnClickListener {

    final PiBalance2 balance;

    ReloadClickListener(PiBalance2 piBalance) {
        balance = piBalance;
    }

    @Override
    public final void onClick(View v) {
        balance.refreshBalance();
    }
}
