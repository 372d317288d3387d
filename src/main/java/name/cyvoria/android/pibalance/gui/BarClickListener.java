package name.cyvoria.android.pibalance.gui;

import com.echo.holographlibrary.BarGraph;

final class BarClickListener implements BarGraph.OnBarClickedListener {

    final PiBalance2 balance;

    BarClickListener(PiBalance2 balance) {
        this.balance = balance;
    }

    /**
     * Every bar leads to the same render, which reloads the graph, so the index is not used.
     */
    @Override
    public final void onClick(int index) {
        balance.refreshBalance();
    }
}
