/*
 * Moves the statistics pager back to its first page, the today page, which ends the first-visit
 * swipe hint.
 */
package name.cyvoria.android.pibalance.stats;

final class SetPageZeroRunnable implements Runnable {
	final StatisticsActivity activity;

	SetPageZeroRunnable(StatisticsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.pager.setCurrentItem(0);
	}
}
