/*
 * Changes an image button's icon to follow a panel's expand and collapse events. The first
 * drawable is shown while the panel is expanded and the second while it is collapsed, so the
 * constructor argument order decides the mapping.
 */
package name.cyvoria.android.pibalance.gui;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import name.cyvoria.android.pibalance.gui.widgets.PanelStateListener;

final class DrawableToggleCallback implements PanelStateListener {

    final ImageButton button;
    final Drawable stateOneDrawable;
    final Drawable stateTwoDrawable;

    DrawableToggleCallback(ImageButton imageButton, Drawable firstDrawable, Drawable secondDrawable) {
        button = imageButton;
        stateOneDrawable = firstDrawable;
        stateTwoDrawable = secondDrawable;
    }

    @Override
    public final void onExpand() {
        this.button.setImageDrawable(this.stateOneDrawable);
    }

    @Override
    public final void onCollapse() {
        this.button.setImageDrawable(this.stateTwoDrawable);
    }
}
