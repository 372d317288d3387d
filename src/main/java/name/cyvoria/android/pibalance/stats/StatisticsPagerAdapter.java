/*
 * Creates the four statistics pages by position, in the order of PeriodType.
 */
package name.cyvoria.android.pibalance.stats;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

final class StatisticsPagerAdapter extends FragmentPagerAdapter {
    public StatisticsPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public final Fragment getItem(int position) {
        PeriodStats stat;
        switch (position) {
            case 0:
            // Any position outside 1 to 3 gets the today page.
            default:
                stat = new TodayPeriod();
                break;
            case 1:
                stat = new WeekPeriod();
                break;
            case 2:
                stat = new MonthPeriod();
                break;
            case 3:
                stat = new YearPeriod();
                break;
        }
        return stat;
    }

    @Override
    public final int getCount() {
        // Must match the pages in the switch above and the four PeriodType values.
        return 4;
    }
}
