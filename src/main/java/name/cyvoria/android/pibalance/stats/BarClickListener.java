/*
 * Toggles the value bubble of a tapped bar in the page's graph. Tapping a bar whose bubble is
 * hidden first hides all the others, so only that bar's bubble shows.
 */
package name.cyvoria.android.pibalance.stats;

import com.echo.holographlibrary.BarGraph.OnBarClickedListener;

final class BarClickListener implements OnBarClickedListener {
	final PeriodStats fragment;

	BarClickListener(PeriodStats fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(int index) {
		if (fragment.barGraph.isBubbleShown(index)) {
			fragment.barGraph.hideBubble(index);
		} else {
			fragment.barGraph.hideAllBubbles();
			fragment.barGraph.showBubble(index);
		}
	}
}
