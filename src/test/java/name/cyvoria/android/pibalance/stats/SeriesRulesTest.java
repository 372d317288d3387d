/*
 * Unit tests for building balance series and charts. BalanceSeries turns Change records into
 * BalancePoint lists per hour, per time bucket or per change, and sums them into totals.
 * ChartBuilder turns points into holograph bars. The helper c() builds a change, and s() prints
 * points as "value spent income day.hour" in UTC, so each expected string reads point by point.
 */
package name.cyvoria.android.pibalance.stats;

import static org.junit.Assert.assertEquals;

import com.echo.holographlibrary.Bar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import name.cyvoria.android.pibalance.db.model.Change;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesRulesTest {
    /**
     * A fixed UTC midnight on the 4th, which is why every expected string shows day 4, 5 or 6.
     */
    private final DateTime monday = new DateTime(2024, 3, 4, 0, 0, DateTimeZone.UTC);

    /**
     * Passes an empty text and a null last argument. StatisticsTest passes a counter from the DAO
     * in that place.
     */
    private static Change c(float value, DateTime time) {
        return new Change("", value, time.toDate(), null);
    }

    /** "value spent income day.hour" (UTC) for each point. */
    private static String s(List points) {
        StringBuilder out = new StringBuilder();
        for (BalancePoint p : (List<BalancePoint>) points) {
            // Converted to UTC so that the expected hours do not depend on the default time zone.
            // %.0f rounds, so 50.0005 prints as 50.
            DateTime t = p.getTime().withZone(DateTimeZone.UTC);
            out.append(String.format(" %.0f %.0f %.0f %d.%d", p.getValue(), p.getSpent(), p.getIncome(),
                    t.getDayOfMonth(), t.getHourOfDay()));
        }
        return out.toString().trim();
    }

    @Test
    public void hourlyStepsAndChanges() {
        List changes = Arrays.asList(c(90, monday.plusMinutes(130)), c(85, monday.plusMinutes(170)), c(87, monday.plusHours(4)));
        // The start value is 100 at 22:00 the day before, and the changes fall at 02:10, 02:50 and
        // 04:00. Hours 0 and 1 carry 100, hour 2 ends at 85 with -15 spent, hour 3 carries 85, and
        // hour 4 shows 87 with 2 income. The series ends at hour 4, not at 12:00.
        List steps = BalanceSeries.forDay(changes, monday.plusHours(12), c(100, monday.minusHours(2)));
        assertEquals("100 0 0 4.0 100 0 0 4.1 85 -15 0 4.2 85 0 0 4.3 87 0 2 4.4", s(steps));
        Totals totals = new BalanceSeries().totals(steps);
        assertEquals(-15f, totals.spent, 0.001f);
        assertEquals(2f, totals.income, 0.001f);
        assertEquals("", s(BalanceSeries.forDay(new ArrayList(), monday, c(1, monday.minusHours(1)))));
        // A rise of 0.0005 still produces points, but its income is exactly 0.
        List tiny = BalanceSeries.forDay(Arrays.asList(c(50.0005f, monday.plusHours(1))), monday, c(50, monday.minusHours(1)));
        assertEquals("50 0 0 4.0 50 0 0 4.1", s(tiny));
        assertEquals(0f, ((BalancePoint) tiny.get(1)).getIncome(), 0f);
        // With a null start, fromChanges gives one point per change: the first has no spent value,
        // then 90 to 85 gives -5 and 85 to 87 gives +2.
        assertEquals("90 0 0 4.2 85 -5 0 4.2 87 0 2 4.4", s(BalanceSeries.fromChanges(changes, null)));
    }

    @Test
    public void bucketsCarryOver() {
        BalanceSeries series = new BalanceSeries();
        Interval week = new Interval(monday, monday.plusDays(7));
        Period day = Period.days(1);
        List changes = Arrays.asList(c(50, monday.plusHours(10)), c(55, monday.plusHours(11)), c(40, monday.plusHours(60)));
        // Day 4 goes 60 to 50 to 55, so it shows spent -10 and income 5. Day 5 carries 55, and day
        // 6 drops to 40, so it shows -15. The buckets stop at the last change's day.
        assertEquals("55 -10 5 4.0 55 0 0 5.0 40 -15 0 6.0", s(series.aggregateByDuration(changes, c(60, monday.minusHours(1)), week, day)));
        // Without a start value, the first bucket is 0 and the first change counts no difference.
        assertEquals("0 0 0 4.0 40 0 0 5.0", s(series.aggregateByDuration(Arrays.asList(c(40, monday.plusHours(30))), null, week, day)));
        assertEquals("", s(series.aggregateByDuration(new ArrayList(), c(60, monday), week, day)));

        DateTime year = new DateTime(2024, 1, 1, 0, 0, DateTimeZone.UTC);
        // Monthly buckets from YearIntervalFactory: January ends at 10, February carries 10, and
        // March drops to 7, so it shows -3. Each point sits at 00:00 on the 1st.
        List months = series.aggregate(Arrays.asList(c(10, year.plusDays(14)), c(7, year.plusDays(60).plusMinutes(30))), null,
                new Interval(year, year.plusYears(1)), new YearIntervalFactory());
        assertEquals("10 0 0 1.0 10 0 0 1.0 7 -3 0 1.0", s(months));
        assertEquals(3, ((BalancePoint) months.get(2)).getTime().getMonthOfYear());
    }

    @Test
    public void chartBars() {
        float[] diffs = {-1, 3, -5, -40, 0};
        List points = new ArrayList();
        for (int i = 0; i < diffs.length; i++) {
            // Each diff is split into spent (min with 0) and income (max with 0).
            points.add(new BalancePoint(100, Math.min(diffs[i], 0), Math.max(diffs[i], 0), monday.plusHours(i)));
        }
        // There are always 24 bars, even for an empty list. Income takes the second-to-last
        // argument as its color, and spent or zero takes the last one. The -40 bar has value 20
        // while its label still reads -40.00. Bars after the points keep the default color and a
        // null label.
        List<Bar> bars = ChartBuilder.buildBars(points, 1, 2, "HH:00");
        assertEquals(24, bars.size());
        StringBuilder out = new StringBuilder();
        for (Bar bar : bars.subList(0, 6)) {
            out.append(String.format("%.0f/%d/%s ", bar.getValue(), bar.getColor(), bar.getValueString()));
        }
        assertEquals("1/2/00:00: -1.00 3/1/01:00: +3.00 5/2/02:00: -5.00 20/2/03:00: -40.00 0/2/04:00: 0.00 0/"
                + new Bar().getColor() + "/null ", out.toString());

        // Single-color bars show only spending: hour 1's +3 becomes 0 and hour 3's -40 becomes 40
        // with no cap. With 3 buckets but 5 points, the result still has 5 bars.
        List<Bar> single = ChartBuilder.buildSingleColorBars(points, 7, 12, "MMM");
        assertEquals(12, single.size());
        assertEquals(40f, single.get(3).getValue(), 0);
        assertEquals(0f, single.get(1).getValue(), 0);
        assertEquals("MAR: -40.00", single.get(3).getValueString());
        assertEquals(5, ChartBuilder.buildSingleColorBars(points, 7, 3, "E").size());
        assertEquals(24, ChartBuilder.buildBars(new ArrayList(), 1, 2, "HH").size());
    }
}
