/*
 * Month statistics page, shown only with the pro unlock because usesCarryOver returns true. It
 * loads the changes of the current calendar month and aggregates them per day. It then draws one
 * spent bar per day, with a slot for every day of the month.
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
import org.joda.time.Interval;
import org.joda.time.Period;

public final class MonthPeriod extends PeriodStats {
    @Override
    protected final boolean usesCarryOver() {
        return true;
    }

    @Override
    public final PeriodType getPeriod() {
        return PeriodType.MONTH;
    }

    @Override
    protected final String getTitle() {
        return this.getString(R.string.periodMonth);
    }

    @Override
    protected final Exception loadData() {
        ChangelogDatabase changelogDatabase = DatabaseHolder.getInstance();

        // The month starts at midnight on day 1; the interval ends at the same time on day 1 of
        // the next month.
        DateTime startTime = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay();
        DateTime endTime = startTime.plusMonths(1);
        Interval interval = new Interval(startTime, endTime);

        Period step = Period.days(1);
        try {
            BalanceSeries balanceSeries = new BalanceSeries();


            ChangeDao changeDao = changelogDatabase.getChangeDao();
            List<Change> listInInterval = changeDao.findByInterval(interval);

            Change lastBefore = changeDao.findLastBefore(startTime);

            changes = balanceSeries.aggregateByDuration(listInInterval, lastBefore, interval, step);

            Totals totals = balanceSeries.totals(changes);
            totalSpent = totals.spent;
            totalIncome = totals.income;

            // Number of days in this month, e.g. 30 for April, so the graph has one slot per day
            // even for days not yet reached.
            int maxBars = startTime.dayOfMonth().getMaximumValue();
            bars = ChartBuilder.buildSingleColorBars(changes, negativeColor, maxBars, "dd/MM");
            // Bars are built before this reverse, so the graph keeps the series order while the
            // list shows it reversed.
            Collections.reverse(changes);

            return null;
        } catch (SQLException e) {
            // Returned rather than thrown; LoadTask passes it to onError, which shows the load
            // error text.
            return e;
        }
    }

    @Override
    protected final void onError(Exception e) {
        // Also runs after a successful load, when e is null. The pattern switches list rows to day
        // and month before showResult fills the list.
        adapter.setPattern("dd/MM");
        this.showResult(e);
    }
}
