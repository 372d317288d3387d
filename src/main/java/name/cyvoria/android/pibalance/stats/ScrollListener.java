/*
 * Tracks whether a page's list is scrolled near the top. The page's PeriodListener is called only
 * when that state changes.
 */
package name.cyvoria.android.pibalance.stats;

import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener {
	final PeriodStats fragment;
	private boolean atTop;

	ScrollListener(PeriodStats fragment) {
		this.fragment = fragment;
		// Starts true, so an unscrolled list sends no callback until it first leaves the top.
		this.atTop = true;
	}

	public final boolean isAtTop() {
		return atTop;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int nearTop;

		// 1 when the list is scrolled (almost) to the top, 0 otherwise
		if (view.getChildCount() == 0) {
			// An empty list counts as at the top.
			nearTop = 1;
		} else if (view.getFirstVisiblePosition() == 0) {
			// With a threshold of 48 px, a first row whose top is at -30 gives offset 30 and still
			// counts as the top; at -60 it does not.
			int offset = -view.getChildAt(0).getTop();
			nearTop = (offset >= fragment.scrollToTopThreshold ? 0 : 1);
		} else {
			nearTop = 0;
		}

		if (!atTop && nearTop == 1) {
			atTop = true;
			fragment.periodListener.onScrolledToTop(fragment.getPeriod());
		} else if (atTop && nearTop != 1) {
			atTop = false;
			fragment.periodListener.onLeftTop(fragment.getPeriod());
		}
	}
}
