// Stand-in for ViewPagerIndicator's LinePageIndicator: a row of short lines, one per pager page,
// the current page's line highlighted.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Becomes the pager's page-change listener and passes every event on to the listener set with
 * a(OnPageChangeListener).
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float lineWidth;
	private final float gapWidth;

	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		lineWidth = 12 * density;
		gapWidth = 4 * density;
		selectedPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		selectedPaint.setStrokeWidth(3 * density);
		unselectedPaint.setColor(Color.LTGRAY);
		unselectedPaint.setStrokeWidth(3 * density);
	}

	/** Follows this pager from now on. */
	public void a(ViewPager viewPager) {
		pager = viewPager;
		pager.setOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		invalidate();
	}

	/** Receives every page-change event the indicator gets from the pager. */
	public void a(ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only as tall as a line unless the layout says otherwise.
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(selectedPaint.getStrokeWidth());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		float available = getWidth() - getPaddingLeft() - getPaddingRight();
		// Lines shrink when all of them would not fit at full width.
		float width = Math.min(lineWidth, Math.max(0, (available - gapWidth * (count - 1)) / count));
		float total = count * width + (count - 1) * gapWidth;
		float x = getPaddingLeft() + (available - total) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawLine(x, y, x + width, y, i == currentPage ? selectedPaint : unselectedPaint);
			x += width + gapWidth;
		}
	}
}
