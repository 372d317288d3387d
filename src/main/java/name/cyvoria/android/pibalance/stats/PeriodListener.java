package name.cyvoria.android.pibalance.stats;

/**
 * Scroll-position callbacks from a statistics page. The period identifies which page sent them.
 */
public interface PeriodListener {

	void onScrolledToTop(Period2 period2);

	void onLeftTop(Period2 period2);
}
