/*
 * Builds today's statistics: per-change points for the list, hourly points for the bars, and
 * totals taken from the hourly points. loadData returns database errors rather than throwing them,
 * and onError sets the adapter's time pattern before showing the result.
 */
package name.cyvoria.android.pibalance.stats;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import name.cyvoria.android.pibalance.db.ChangelogDatabase;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.db.dao.ChangeDao;
import name.cyvoria.android.pibalance.db.model.Change;
import name.cyvoria.android.pibalance.pro.R;

import org.joda.time.DateTime;

public final class TodayPeriod extends PeriodStats {

    @Override
    protected boolean usesCarryOver() {
        return false;
    }

    @Override
    public PeriodType getPeriod() {
        return PeriodType.TODAY;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.periodToday);
    }

    @Override
    protected Exception loadData() {
        List changes;
        List hourly;
        ChangelogDatabase db = DatabaseHolder.getInstance();
        Exception result = null;
        try {
            BalanceSeries series = new BalanceSeries();
            ChangeDao dao = db.getChangeDao();
            changes = dao.findByDay(DateTime.now());
            Change lastChange = dao.findLastBefore(DateTime.now());
            // fromChanges builds a new list, so reversing it leaves changes in its original order
            // for forDay below.
            this.changes = BalanceSeries.fromChanges(changes, lastChange);
            Collections.reverse(this.changes);
            hourly = BalanceSeries.forDay(changes, DateTime.now(), lastChange);
            // Totals come from the hourly points, so moves that cancel out within one hour add
            // nothing to spent or income.
            Totals totals = series.totals(hourly);
            totalSpent = totals.spent;
            totalIncome = totals.income;
            bars = ChartBuilder.buildBars(hourly, positiveColor, negativeColor, "HH:00");
        } catch (SQLException e) {
            result = e;
        }
        return result;
    }

    @Override
    protected void onError(Exception err) {
        adapter.setPattern("HH:mm");
        showResult(err);
    }
}
