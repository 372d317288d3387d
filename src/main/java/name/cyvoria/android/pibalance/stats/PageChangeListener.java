/*
 * On each page selection, looks up that page's fragment and records its period as the activity's
 * selected one. It then shows or hides the page indicator to match that page's scroll position.
 */
package name.cyvoria.android.pibalance.stats;

import android.app.Fragment;
import android.support.v4.view.ViewPager;

import name.cyvoria.android.pibalance.pro.R;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final StatisticsActivity activity;

    PageChangeListener(StatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Tag under which the pager adapter stores the fragment of a page
        String tag = "android:switcher:" + R.id.statPager + ":" + position;
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);

        // Null when the page's fragment is not yet in the FragmentManager; then nothing changes.
        PeriodStats stats = fragment instanceof PeriodStats ? (PeriodStats) fragment : null;

        if (stats != null) {
            // Must be set before the calls below, because the activity ignores callbacks for any
            // other period.
            activity.selectedPeriod = stats.getPeriod();
            if (stats.isAtTop()) {
                activity.onScrolledToTop(activity.selectedPeriod);
            } else {
                activity.onLeftTop(activity.selectedPeriod);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
