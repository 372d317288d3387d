/*
 * Gives one calendar month per interval, e.g. 1 January midnight to 1 February midnight.
 */
package name.cyvoria.android.pibalance.stats;

import org.joda.time.DateTime;
import org.joda.time.Interval;

final class YearIntervalFactory implements IntervalFactory {

    @Override
    public final Interval intervalFrom(DateTime start) {
        return new Interval(start, start.plusMonths(1));
    }
}
