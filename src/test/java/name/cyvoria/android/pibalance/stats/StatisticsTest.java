/*
 * Robolectric tests of the statistics screens, opened from the main activity's menu. setUp stores
 * four changes around today's midnight, the pager is moved with page(), and the PeriodStats
 * fragment on that page is read for totals, list rows, bars and messages. Week, month and year
 * pages need the pro purchase, which a_2.setPurchased turns on and tearDown turns off again.
 */
package name.cyvoria.android.pibalance.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.holographlibrary.Bar;

import java.util.List;

import name.cyvoria.android.pibalance.AppHost;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.db.model.Change;
import name.cyvoria.android.pibalance.gui.PiBalance2;
import name.cyvoria.android.pibalance.gui.SettingsActivity;
import name.cyvoria.android.pibalance.licensing.ProUnlocker;
import name.cyvoria.android.pibalance.pro.R;

import net.robotmedia.billing.a_2;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Yesterday 23:00 100, today 01:00 90, 02:00 95, 02:30 93: any hour of the day is safe. */
    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        DateTime day = DateTime.now().withTimeAtStartOfDay();
        float[] values = {100, 90, 95, 93};
        int[] minutes = {-60, 60, 120, 150};
        // The changes come from 100 at 23:00 to 90, 95 and 93. Hour 1 nets -10 and hour 2 nets 90
        // to 93, which is +3, and these match the totals expected on every page.
        for (int i = 0; i < 4; i++) {
            DatabaseHolder.getInstance().getChangeDao().create(new Change("", values[i],
                    day.plusMinutes(minutes[i]).toDate(), DatabaseHolder.getInstance().getCounterDao().findCounter()));
        }
    }

    @After
    public void tearDown() {
        // Resets the purchase flag so that pro does not carry into the next test.
        a_2.setPurchased("pro_version", false);
    }

    private static PiBalance2 start() {
        PiBalance2 main = Robolectric.buildActivity(PiBalance2.class).setup().get();
        AppHost.idle(2000);
        return main;
    }

    /**
     * Clicks the statistics menu item and builds StatisticsActivity from the intent it started,
     * then idles for the given milliseconds.
     */
    private static StatisticsActivity open(long idle) {
        PiBalance2 main = start();
        shadowOf(main).clickMenuItem(R.id.menu_statistics);
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.idle(idle);
        return stats;
    }

    private static PeriodStats page(StatisticsActivity stats, int position) {
        stats.pager.setCurrentItem(position);
        AppHost.idle(1000);
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>", so
        // this finds the fragment without going through the adapter.
        return (PeriodStats) stats.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.statPager + ":" + position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A tap is a down and an up event at the same x, with y = 10, 50 ms apart.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void pagerHintAndIndicator() {
        StatisticsActivity stats = open(1000);
        assertEquals(4, stats.pager.getAdapter().getCount());
        // The pager opens on page 1 and then returns to page 0 a second later. A screen opened
        // directly shows the same thing.
        assertEquals(1, stats.pager.getCurrentItem());
        AppHost.idle(1000);
        assertEquals(0, stats.pager.getCurrentItem());

        View indicator = stats.findViewById(R.id.statPagerIndicator);
        ListView list = page(stats, 0).listView;
        // Scrolling page 0 hides the indicator and scrolling back shows it again. The hidden state
        // follows the page: it is shown on page 1 and hidden again on returning to page 0.
        list.scrollListBy(100);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        page(stats, 1);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        page(stats, 0);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        list.scrollListBy(-100);
        assertEquals(View.VISIBLE, indicator.getVisibility());

        StatisticsActivity again = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        AppHost.idle(1500);
        assertEquals(0, again.pager.getCurrentItem());
    }

    @Test
    public void todayPage() {
        StatisticsActivity stats = open(2000);
        PeriodStats today = page(stats, 0);
        assertEquals("TODAY -10.00 +3.00", text(today.getView(), R.id.lblPeriod) + " " + today.spentView.getText()
                + " " + today.incomeView.getText());
        // Rows come newest first and list each change: 95 to 93 is -2, and 90 to 95 is +5 in the
        // income column. Item 0 is not a change row, so the loop starts at 1.
        String[] rows = {"02:30 93.00 -2.00 ", "02:00 95.00  +5.00", "01:00 90.00 -10.00 "};
        for (int i = 0; i < 3; i++) {
            View row = today.listView.getAdapter().getView(i + 1, null, today.listView);
            assertEquals(rows[i], text(row, R.id.lblShiftItemDate) + " " + text(row, R.id.lblShiftItemValue)
                    + " " + text(row, R.id.lblShiftItemSpent) + " " + text(row, R.id.lblShiftItemIncome));
        }
        List<Bar> bars = today.barGraph.getBars();
        assertEquals(24, bars.size());
        assertEquals(stats.getResources().getColor(R.color.graph_bar_strong_negative), bars.get(1).getColor());
        assertEquals(stats.getResources().getColor(R.color.graph_bar_strong_positive), bars.get(2).getColor());
        assertEquals("01:00: -10.00 02:00: +3.00", bars.get(1).getValueString() + " " + bars.get(2).getValueString());
        // The x value 1.5 bar widths is the middle of bar 1. The first tap shows its bubble and
        // the second hides it.
        tap(today.barGraph, 1.5f * today.barGraph.getWidth() / 24);
        assertTrue(today.barGraph.isBubbleShown(1));
        tap(today.barGraph, 1.5f * today.barGraph.getWidth() / 24);
        assertFalse(today.barGraph.isBubbleShown(1));

        // An empty table gives the stat_empty message with 0.00, and a missing table gives the
        // loading error.
        DatabaseHolder.getInstance().getWritableDatabase().execSQL("DELETE FROM changelog");
        today = page(Robolectric.buildActivity(StatisticsActivity.class).setup().get(), 0);
        assertEquals(stats.getString(R.string.stat_empty) + " 0.00", today.messageView.getText() + " " + today.spentView.getText());
        DatabaseHolder.getInstance().getWritableDatabase().execSQL("DROP TABLE changelog");
        today = page(Robolectric.buildActivity(StatisticsActivity.class).setup().get(), 0);
        assertEquals(stats.getString(R.string.stat_loading_error), today.messageView.getText().toString());
    }

    @Test
    public void longerPeriodsNeedPro() {
        StatisticsActivity stats = open(2000);
        PeriodStats week = page(stats, 1);
        // Without pro, the week page shows the get-pro text with spent "0", and its button opens
        // the market page.
        assertEquals(stats.getString(R.string.txtGetPro) + " 0", week.messageView.getText() + " " + week.spentView.getText());
        week.getView().findViewById(R.id.btnGetPro).performClick();
        Intent market = shadowOf(stats).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=name.cyvoria.android.pibalance.pro", market.getDataString());

        a_2.setPurchased("pro_version", true);
        AppHost.newProcess();
        stats = open(2000);
        DateTime now = DateTime.now();
        // There are 7, days-in-month and 12 bars. Today's bar has a zero-based index and value 10,
        // the size of today's spending.
        int[] barCounts = {7, now.dayOfMonth().getMaximumValue(), 12};
        int[] todayBars = {now.getDayOfWeek() - 1, now.getDayOfMonth() - 1, now.getMonthOfYear() - 1};
        for (int i = 1; i <= 3; i++) {
            PeriodStats period = page(stats, i);
            assertEquals("-10.00 +3.00", period.spentView.getText() + " " + period.incomeView.getText());
            assertEquals("93.00", text(period.listView.getAdapter().getView(1, null, period.listView), R.id.lblShiftItemValue));
            assertEquals(barCounts[i - 1], period.barGraph.getBars().size());
            assertEquals(10f, period.barGraph.getBars().get(todayBars[i - 1]).getValue(), 0.001f);
        }
    }

    @Test
    public void proUnlockedOnlyByPurchase() {
        Activity main = start();
        assertFalse(ProUnlocker.isProUnlocked(main));
        assertNotEquals(ProUnlocker.getAppTitle(), main.getActionBar().getTitle().toString());

        a_2.setPurchased("pro_version", true);
        start();
        AppHost.newProcess();
        // The purchase is seen after a new process even through the activity built before it.
        assertTrue(ProUnlocker.isProUnlocked(main));
        assertEquals(ProUnlocker.getAppTitle(), start().getActionBar().getTitle().toString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(ProUnlocker.getAppTitle(), fragment.findPreference("st-about-app-name").getTitle());
    }
}
