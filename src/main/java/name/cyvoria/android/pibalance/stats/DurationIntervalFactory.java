package name.cyvoria.android.pibalance.stats;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Produces back-to-back intervals of one fixed length; each new interval starts where the previous
 * one ended.
 */
final class DurationIntervalFactory implements IntervalFactory {

    final BalanceSeries series;

    final Duration step;

    DurationIntervalFactory(BalanceSeries balanceSeries, Duration step) {
        series = balanceSeries;
        this.step = step;
    }

    @Override
    public final Interval intervalFrom(DateTime start) {
        DateTime end = start.plus(step);
        Interval interval = new Interval(start, end);
        return interval;
    }
}
