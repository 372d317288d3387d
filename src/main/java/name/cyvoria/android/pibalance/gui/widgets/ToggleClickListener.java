/*
 * Toggles an ExpandablePanel on click. It builds an ExpandAnimation from the current state's
 * height to the other state's height, notifies the panel's state listener, starts the animation on
 * the content, then flips the expanded flag.
 */
package name.cyvoria.android.pibalance.gui.widgets;

import android.view.View;
import android.view.animation.Animation;

final class ToggleClickListener implements View.OnClickListener {

    final ExpandablePanel panel;

    ToggleClickListener(ExpandablePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        Animation animation;
        if (panel.expanded) {
            animation = new ExpandAnimation(panel, panel.expandedHeight, panel.collapsedHeight);
            // The listener is told at the start of the animation, not when it ends.
            panel.stateListener.onCollapse();
        } else {
            animation = new ExpandAnimation(panel, panel.collapsedHeight, panel.expandedHeight);
            panel.stateListener.onExpand();
        }
        animation.setDuration(panel.animationDuration);
        panel.content.startAnimation(animation);
        // The flag flips at once, so a second click during the animation starts from the full
        // height of the new state.
        panel.expanded = !panel.expanded;
    }
}
