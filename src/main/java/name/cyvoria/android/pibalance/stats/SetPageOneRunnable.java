/*
 * Moves the statistics pager to its second page, the week page; the first-visit swipe hint posts
 * it with a delay.
 */
package name.cyvoria.android.pibalance.stats;

final class SetPageOneRunnable implements Runnable {
	final StatisticsActivity activity;

	SetPageOneRunnable(StatisticsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.pager.setCurrentItem(1);
	}
}
