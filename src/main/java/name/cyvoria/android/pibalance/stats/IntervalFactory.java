/*
 * Builds the interval beginning at start; aggregate chains them end to start.
 */
package name.cyvoria.android.pibalance.stats;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public interface IntervalFactory {
    Interval intervalFrom(DateTime start);

}
