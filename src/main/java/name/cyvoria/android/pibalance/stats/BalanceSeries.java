/*
 * Turns a time-ordered list of balance changes into chart points, each with a balance value plus
 * the income and spending since the point before it. fromChanges emits one point per change.
 * fillSteps lays changes onto fixed steps inside an interval. aggregate groups changes into
 * consecutive intervals from an IntervalFactory, runs fillSteps on each and sums its steps with
 * totals. Every diff starts from a caller-supplied baseline change, and spending is kept as a
 * negative number.
 */
package name.cyvoria.android.pibalance.stats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import name.cyvoria.android.pibalance.db.model.Change;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.ReadablePeriod;

public final class BalanceSeries {

    /**
     * Uses hourly steps from local midnight of date's day to the next midnight; an empty change
     * list returns an empty list before any interval is built.
     */
    public static List forDay(List changes, DateTime date, Change lastBefore) {
        List result;
        if (changes.isEmpty()) {
            result = new ArrayList();
        } else {
            DateTime start = date.withTimeAtStartOfDay();
            DateTime end = date.withTimeAtStartOfDay().plusDays(1);
            Interval interval = new Interval(start, end);
            Duration hour = Duration.standardHours(1);
            result = fillSteps(changes, lastBefore, interval, hour);
        }
        return result;
    }

    /**
     * Wraps aggregate with a DurationIntervalFactory, so each bucket spans one aggreDur period
     * after the previous one.
     */
    public final List aggregateByDuration(List changes, Change lastBefore, Interval interval, ReadablePeriod aggreDur) {
        return aggregate(changes, lastBefore, interval, new DurationIntervalFactory(aggreDur));
    }

    /**
     * Expects changes sorted by timestamp and starts the first bucket at interval's start; the end
     * of interval is never read. The loop stops once every change is consumed, so the last point
     * belongs to the bucket holding the last change. A filled bucket's spent and income are the
     * totals of its hourly fillSteps points, so they count net movement per hour rather than each
     * change.
     */
    public final List aggregate(List changes, Change lastBefore, Interval interval, IntervalFactory intervalFactory) {
        List result = new ArrayList();
        if(!changes.isEmpty()) {
            Duration duration = Duration.standardHours(1);
            Interval currInterval = intervalFactory.intervalFrom(interval.getStart());
            int firstChangeIdx = 0;
            while(firstChangeIdx < changes.size()) {
                // End index (exclusive) of the changes that fall into the current interval
                int endIdx = firstChangeIdx;
                // A change stamped exactly at the bucket end still counts here, since only isAfter
                // ends the scan; if the first remaining change is already past the end, the bucket
                // stays empty and the outer loop advances without consuming anything.
                for (int i = firstChangeIdx; i < changes.size(); i++) {
                    Change nextChange = (Change) changes.get(i);
                    Date timestamp = nextChange.getTimestamp();
                    DateTime nextChangeTime = new DateTime(timestamp);
                    if (nextChangeTime.isAfter(currInterval.getEnd())) {
                        break;
                    }
                    endIdx = i + 1;
                }
                BalancePoint point;
                Change lastChangeInterval;
                List changesByInterval = changes.subList(firstChangeIdx, endIdx);
                if(!changesByInterval.isEmpty()) {
                    List steps = fillSteps(changesByInterval, lastBefore, currInterval, duration);
                    lastChangeInterval = (Change) changesByInterval.get(changesByInterval.size() - 1);
                    Totals totals = totals(steps);
                    point = new BalancePoint(lastChangeInterval.getValue(), totals.spent, totals.income, currInterval.getStart());
                    // The bucket's last change becomes the next bucket's baseline, so that
                    // bucket's first diff is measured from this closing value.
                    lastBefore = lastChangeInterval;
                } else {
                    // No changes in this interval: carry the previous balance over
                    float value;
                    // Only the first bucket falls back to lastBefore, or to zero without it; later
                    // empty buckets copy the previous point's value.
                    if (result.isEmpty()) {
                        value = lastBefore != null ? lastBefore.getValue() : 0.0f;
                    } else {
                        value = ((BalancePoint) result.get(result.size() - 1)).getValue();
                    }
                    point = new BalancePoint(value, 0.0f, 0.0f, currInterval.getStart());
                }
                result.add(point);
                currInterval = intervalFactory.intervalFrom(currInterval.getEnd());
                firstChangeIdx = endIdx;
            }
        }
        return result;
    }

    /**
     * Emits one point per step from interval's start up to the step of the last change, and no
     * points after it. The first diff uses lastBefore, or the first change itself when that is
     * null, which makes that diff zero. Example, prev 10.0, hourly: changes at 02:15 (8.0), 02:40
     * (7.5) and 05:10 (12.5) give flat points at 00:00 and 01:00, 7.5 with spent -2.5 at 02:00,
     * flat points at 03:00 and 04:00, and 12.5 with income 5.0 at 05:00.
     */
    private static List fillSteps(List changes, Change lastBefore, Interval interval, Duration step){
        List result = new ArrayList(changes.size());
        if (changes.size() == 0) {
            return result;
        }
        Change prev = lastBefore != null ? lastBefore : (Change)changes.get(0);
        int n = changes.size();
        DateTime intervalStart = interval.getStart();
        DateTime from = intervalStart;
        DateTime until = from.withDurationAdded(step, 1);
        for(int i = 0; i < n; ++i) {
            Change change = (Change)changes.get(i);
            DateTime changeTs = new DateTime(change.getTimestamp());
            // Stops at the first change past the interval end, or once the current step would end
            // past it, so the remaining changes get no point.
            if (until.isAfter(interval.getEnd()) || changeTs.isAfter(interval.getEnd())) {
                break;
            }
            // Steps without changes keep the previous balance
            while(!changeTs.isBefore(until)) {
                result.add(new BalancePoint(prev.getValue(), 0, 0, from));
                from = until;
                until = until.withDurationAdded(step, 1);
            }
            Change nextChange = null;
            if(i + 1 < n) {
                nextChange = (Change)changes.get(i + 1);
            }
            // Only the last change within a step is taken into account
            if(nextChange != null && new DateTime(nextChange.getTimestamp()).isBefore(until)) {
                continue;
            }
            // prev still holds the balance from before this step, because skipped changes never
            // update it, so the diff is the step's net movement.
            float diff = change.getValue() - prev.getValue();
            float income = 0;
            float spent = 0;
            // Differences within 0.001 of zero count as neither income nor spending.
            if(diff > 0.001) {
                spent = 0;
                income = diff;
            } else if(diff < -0.001) {
                spent = diff;
            }
            BalancePoint point = new BalancePoint(change.getValue(), spent, income, from);
            result.add(point);
            from = until;
            until = until.withDurationAdded(step, 1);
            prev = change;
        }
        return result;
    }

    /**
     * Gives one point per change at the change's own timestamp, each diffed against the change
     * before it; with a null lastChange the first change is its own baseline and shows no
     * movement.
     */
    public static List fromChanges(List changes, Change lastChange) {
        List result = new ArrayList(changes.size());
        if (changes.size() == 0) {
            return result;
        }
        Change prev = lastChange != null ? lastChange : (Change)changes.get(0);
        for (Change change : (List<Change>) changes) {
            float diff = change.getValue() - prev.getValue();
            float spent = 0;
            float income = 0;
            if(diff > 0.001) {
                income = diff;
                spent = 0;
            } else if(diff < -0.001) {
                income = 0;
                spent = diff;
            }
            DateTime changeTs = new DateTime(change.getTimestamp());
            BalancePoint point = new BalancePoint(change.getValue(), spent, income, changeTs);
            result.add(point);
            prev = change;
        }
        return result;
    }

    /**
     * Sums spent and income over every point, and an empty list gives zeros; for points built in
     * this class spent is never positive, so totals.spent is zero or below.
     */
    public final Totals totals(List chain) {
        Totals totals = new Totals();
        float spent = 0.0F;
        float income = 0.0F;
        for (BalancePoint point : (List<BalancePoint>) chain) {
            spent += point.getSpent();
            income += point.getIncome();
        }
        totals.spent = spent;
        totals.income = income;

        return totals;
    }
}
