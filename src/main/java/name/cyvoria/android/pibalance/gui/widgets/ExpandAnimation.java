/*
 * Animates a panel's content height from a start value to an end value by rewriting the content's
 * layout params on every animation frame.
 */
package name.cyvoria.android.pibalance.gui.widgets;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ExpandAnimation extends Animation {

    final ExpandablePanel panel;
    private final int startHeight;
    private final int heightDelta;

    public ExpandAnimation(ExpandablePanel panel, int startHeight, int endHeight) {
        this.panel = panel;
        this.startHeight = startHeight;
        // Kept as a signed difference, so collapsing gives a negative delta; e.g. start 40 and end
        // 200 give 160, and at interpolatedTime 0.5 the height is 40 + 80 = 120.
        heightDelta = endHeight - startHeight;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        ViewGroup.LayoutParams layoutParams = panel.content.getLayoutParams();
        // The int cast truncates toward zero.
        layoutParams.height = (int) (startHeight + heightDelta * interpolatedTime);
        panel.content.setLayoutParams(layoutParams);
    }

    /**
     * Returning true tells the framework that this animation changes the view's bounds.
     */
    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
