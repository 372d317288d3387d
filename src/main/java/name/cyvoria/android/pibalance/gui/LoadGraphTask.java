package name.cyvoria.android.pibalance.gui;

import android.os.AsyncTask;

import java.sql.SQLException;
import java.util.List;

import name.cyvoria.android.pibalance.db.dao.ChangeDao;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.db.model.Change;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.stats.BalanceSeries;
import name.cyvoria.android.pibalance.stats.ChartBuilder;

import org.joda.time.DateTime;

/**
 * Builds today's balance chart into balance.pendingBars off the UI thread, then shows it when done.
 */
final class LoadGraphTask extends AsyncTask {

    final PiBalance2 balance;

    LoadGraphTask(PiBalance2 balance) {
        this.balance = balance;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadGraph();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Exception error = (Exception) result;
        // Does nothing once the activity is finishing. A built chart is drawn only once the cards have slid
        // in; earlier bars wait in pendingBars for showPendingBars.
        if (!balance.isFinishing()) {
            if (error != null) {
                Logger.logException("Load graph failed", error);
            } else if (balance.pendingRefresh) {
                balance.drawBars(balance.pendingBars);
            }
        }
    }

    /**
     * Returns null on success, or the SQLException for onPostExecute to log. Bars use the positive
     * and negative colours, with "HH:mm" labels.
     */
    private Exception loadGraph() {
        try {
            ChangeDao changeDao = DatabaseHolder.getInstance().getChangeDao();
            List changes = changeDao.findByDay(DateTime.now());
            Change ref = changeDao.findLastBefore(DateTime.now());
            int colorNeg = balance.getResources().getColor(R.color.graph_bar_negative);
            int colorPos = balance.getResources().getColor(R.color.graph_bar_positive);
            List series = BalanceSeries.forDay(changes, DateTime.now(), ref);
            balance.pendingBars = ChartBuilder.buildBars(series, colorPos, colorNeg, "HH:mm");
            return null;
        } catch (SQLException exc) {
            return exc;
        }
    }
}
