/*
 * Receives a statistics page's period when its list reaches the top or scrolls away from it.
 */
package name.cyvoria.android.pibalance.stats;

public interface PeriodListener {

	void onScrolledToTop(PeriodType period);

	void onLeftTop(PeriodType period);
}
