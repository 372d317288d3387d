package name.cyvoria.android.pibalance.stats;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.ReadablePeriod;

/**
 * Produces back-to-back intervals of one calendar step, so a day runs from one local midnight to
 * the next even across a daylight-saving change; each new interval starts where the previous one
 * ended.
 */
final class DurationIntervalFactory implements IntervalFactory {

    final ReadablePeriod step;

    DurationIntervalFactory(ReadablePeriod step) {
        this.step = step;
    }

    @Override
    public final Interval intervalFrom(DateTime start) {
        return new Interval(start, start.plus(step));
    }
}
