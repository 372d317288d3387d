/*
 * Builds the current week's statistics for seven days from Monday midnight: one aggregated point
 * per calendar day, the week's totals, and single-colour bars labelled by weekday. The change
 * findLastBefore returns for Monday midnight is the baseline, so Monday's movement is measured
 * from it. loadData returns database errors instead of throwing them.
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

public final class WeekPeriod extends PeriodStats {

    @Override
    protected boolean usesCarryOver() {
        return true;
    }

    @Override
    public PeriodType getPeriod() {
        return PeriodType.WEEK;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.periodWeek);
    }

    @Override
    protected Exception loadData() {
        ChangelogDatabase db = DatabaseHolder.getInstance();
        // In Joda's ISO numbering, withDayOfWeek(1) is Monday; Period.days(1) adds calendar days
        // rather than fixed 24 hours, so each bucket stays on local midnights.
        DateTime start = DateTime.now().withDayOfWeek(1).withTimeAtStartOfDay();
        DateTime end = start.plusDays(7);
        Interval interval = new Interval(start, end);
        Period step = Period.days(1);
        List changes;
        Exception result = null;
        try {
            BalanceSeries calc = new BalanceSeries();
            ChangeDao dao = db.getChangeDao();
            changes = dao.findByInterval(interval);
            Change lastBefore = dao.findLastBefore(start);
            this.changes = calc.aggregateByDuration(changes, lastBefore, interval, step);
            Totals totals = calc.totals(this.changes);
            totalSpent = totals.spent;
            totalIncome = totals.income;
            bars = ChartBuilder.buildSingleColorBars(this.changes, negativeColor, 7, "E");
            // The list is reversed only after totals and bars are built, so the bars receive the
            // points in chronological order.
            Collections.reverse(this.changes);
        } catch (SQLException err) {
            result = err;
        }
        return result;
    }

    @Override
    protected void onError(Exception err) {
        adapter.setPattern("E");
        showResult(err);
    }

}
