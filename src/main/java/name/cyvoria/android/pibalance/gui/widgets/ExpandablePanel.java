/*
 * Reads the handle id, content id, collapsed height and animation duration from the
 * ExpandablePanel XML attributes, then finds both child views once inflation ends. After inflation
 * the content is pinned to the collapsed height and the handle gets the toggle listener. Each
 * measure pass measures the content without a height limit to learn its expanded height. The state
 * fields are package-private, so other classes of this package can read and change them.
 */
package name.cyvoria.android.pibalance.gui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import name.cyvoria.android.pibalance.pro.R;

/**
 * Shows its content at collapsedHeight until the handle is tapped, which animates it to its full
 * height and back. The handle hides when the content fits.
 */
public class ExpandablePanel extends LinearLayout {

    private final int handleId;
    private final int contentId;
    private View handle;
    View content;
    boolean expanded = false;
    int collapsedHeight;
    int expandedHeight;
    int animationDuration;
    PanelStateListener stateListener;

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel);
        handleId = a.getResourceId(R.styleable.ExpandablePanel_handle, 0);
        contentId = a.getResourceId(R.styleable.ExpandablePanel_content, 0);
        collapsedHeight = a.getDimensionPixelSize(R.styleable.ExpandablePanel_collapsedHeight, 0);
        animationDuration = a.getInteger(R.styleable.ExpandablePanel_animationDuration, 0);
        a.recycle();
        // Starts with a no-op listener so the field is not null before setOnExpandListener is
        // called.
        stateListener = new NoOpPanelStateListener();
    }

    public void setOnExpandListener(PanelStateListener listener) {
        stateListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both attributes must name descendants of this panel; with a missing content view the
        // getLayoutParams call below throws.
        handle = findViewById(handleId);
        content = findViewById(contentId);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.height = collapsedHeight;
        content.setLayoutParams(layoutParams);
        handle.setOnClickListener(new ToggleClickListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED height lets the content report its natural height, e.g. 300 px of text
        // against a collapsedHeight of 120 px keeps the handle visible, while 80 px hides it.
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        expandedHeight = content.getMeasuredHeight();
        handle.setVisibility(expandedHeight > collapsedHeight ? View.VISIBLE : View.GONE);
        // Runs after the handle's visibility is set, so a GONE handle takes no space in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
