/*
 * Builds the current year's statistics from 1 January midnight: one aggregated point per month
 * through YearIntervalFactory, the year's totals, and twelve single-colour bars labelled with
 * month names. The change findLastBefore returns for the year start is January's baseline.
 * loadData returns database errors instead of throwing them.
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

public final class YearPeriod extends PeriodStats {

    @Override
    protected boolean usesCarryOver() {
        return true;
    }

    @Override
    public PeriodType getPeriod() {
        return PeriodType.YEAR;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.periodYear);
    }

    @Override
    protected Exception loadData() {
        ChangelogDatabase db = DatabaseHolder.getInstance();
        List changes;
        DateTime start = DateTime.now().withDayOfYear(1).withTimeAtStartOfDay();
        DateTime end = start.plusYears(1);
        Interval interval = new Interval(start, end);
        YearIntervalFactory factory = new YearIntervalFactory();
        SQLException err = null;
        try {
            BalanceSeries bs = new BalanceSeries();
            ChangeDao changeDao = db.getChangeDao();
            changes = changeDao.findByInterval(interval);
            Change last = changeDao.findLastBefore(start);
            // Months after the one holding the last change get no point, since aggregate stops
            // once every change is consumed.
            this.changes = bs.aggregate(changes, last, interval, factory);
            Totals totals = bs.totals(this.changes);
            totalSpent = totals.spent;
            totalIncome = totals.income;
            bars = ChartBuilder.buildSingleColorBars(this.changes, negativeColor, 12, "MMM");
            // The reversal follows totals and bar building, so the bars keep chronological order.
            Collections.reverse(this.changes);
        } catch (SQLException e) {
            err =  e;
        }
        return err;
    }

    @Override
    protected void onError(Exception err) {
        adapter.setPattern("MM/YY");
        showResult(err);
    }

}
