/*
 * A vertical LinearLayout that gives its children a layout animation and, after its first global
 * layout pass, runs a slide-up animation on each child that starts within the screen height. Left
 * and right variants alternate. The layout listener registered in configure removes itself on its
 * first callback, so these entrance animations run only once per instance.
 */
package name.cyvoria.android.pibalance.gui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import name.cyvoria.android.pibalance.pro.R;

public class NowLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public NowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public NowLayout(Context context) {
        super(context);
        configure();
    }

    private void configure() {
        setOrientation(VERTICAL);
        final LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_anim);
        setLayoutAnimation(layoutAnimationController);
        // Child positions on screen are only known after layout, so the slide-ups wait for this
        // callback.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The suppression covers removeGlobalOnLayoutListener.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes, including those during the animations, do not
        // start the animations again.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        boolean left = true;
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = getChildAt(i);
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            // Children are laid out top to bottom, so the first child whose top edge lies below
            // the screen height ends the loop, and every later child is left unanimated as well.
            if (location[1] > screenHeight) {
                break;
            }
            if (left) {
                child.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_left));
            } else {
                child.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_right));
            }
            // The direction alternates by position: child 0 slides from the left, child 1 from the
            // right, child 2 from the left, and so on.
            left = !left;
        }
    }

}
