// Stand-in for HoloGraphLibrary's BarGraph: a plain bar chart view with tappable bars and value
// bubbles, drawn from the bars it is given.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Draws one bar per value side by side across the width, heights scaled to the tallest value.
 * Room for one line of text is kept above the bars for labels and bubbles.
 */
public class BarGraph extends View {

	public interface OnBarClickedListener {
		void onClick(int index);
	}

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/** Gap between a bar's top and the text or bubble above it. */
	private final float textGap;

	private ArrayList<Bar> bars = new ArrayList<>();
	private final Set<Integer> shownBubbles = new HashSet<>();
	private OnBarClickedListener onBarClickedListener;
	private int paddingInBetween;
	private boolean showAxis = true;
	private boolean showBarText = true;

	public BarGraph(Context context) {
		this(context, null);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		paddingInBetween = Math.round(4 * metrics.density);
		textGap = 2 * metrics.density;
		axisPaint.setColor(Color.GRAY);
		axisPaint.setStrokeWidth(metrics.density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics));
		bubblePaint.setColor(Color.DKGRAY);
	}

	/** Replaces all bars. Bubbles belonged to the old bars, so they are hidden. */
	public void setBars(ArrayList<Bar> bars) {
		this.bars = bars == null ? new ArrayList<Bar>() : bars;
		shownBubbles.clear();
		invalidate();
	}

	public ArrayList<Bar> getBars() {
		return bars;
	}

	/** Pixels left free between neighbouring bars. */
	public void setPaddingInBetween(int paddingInBetween) {
		this.paddingInBetween = Math.max(0, paddingInBetween);
		invalidate();
	}

	public void setShowAxis(boolean showAxis) {
		this.showAxis = showAxis;
		invalidate();
	}

	/** When true, a bar's label is drawn above it wherever it fits within the bar's slot. */
	public void setShowBarText(boolean showBarText) {
		this.showBarText = showBarText;
		invalidate();
	}

	public void setBubbleBackgroundColor(int color) {
		bubblePaint.setColor(color);
		invalidate();
	}

	/** Text size in pixels for bubbles and bar labels. */
	public void setBubbleFontSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}

	public void showBubble(int index) {
		shownBubbles.add(index);
		invalidate();
	}

	public void hideBubble(int index) {
		shownBubbles.remove(index);
		invalidate();
	}

	public boolean isBubbleShown(int index) {
		return shownBubbles.contains(index);
	}

	public void hideAllBubbles() {
		shownBubbles.clear();
		invalidate();
	}

	/** Taps on a bar go to this listener instead of the view's OnClickListener. */
	public void setOnBarClickedListener(OnBarClickedListener listener) {
		onBarClickedListener = listener;
		if (listener != null) {
			// Without this the view ignores ACTION_DOWN and never sees the ACTION_UP of a tap.
			setClickable(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onBarClickedListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
			int index = event.getY() < 0 || event.getY() > getHeight() ? -1 : indexAt(event.getX());
			if (index >= 0) {
				// Ends the press View started on ACTION_DOWN without firing its plain click.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				onBarClickedListener.onClick(index);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float bottom = getHeight() - getPaddingBottom();
		if (showAxis) {
			float y = bottom - axisPaint.getStrokeWidth() / 2;
			canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, axisPaint);
			bottom -= axisPaint.getStrokeWidth();
		}
		if (bars.isEmpty()) {
			return;
		}

		float maxValue = 0;
		for (Bar bar : bars) {
			maxValue = Math.max(maxValue, bar.getValue());
		}
		float maxHeight = Math.max(0, bottom - getPaddingTop() - textSpace());
		float barWidth = barWidth();
		float[] barTops = new float[bars.size()];

		for (int i = 0; i < bars.size(); i++) {
			Bar bar = bars.get(i);
			float height = maxValue > 0 ? Math.max(0, bar.getValue()) / maxValue * maxHeight : 0;
			float left = barLeft(i, barWidth);
			barTops[i] = bottom - height;
			rect.set(left, barTops[i], left + barWidth, bottom);
			barPaint.setColor(bar.getColor());
			canvas.drawRect(rect, barPaint);
		}

		// Text goes on top of all bars, so a wide bubble is not covered by the next bar.
		for (int i = 0; i < bars.size(); i++) {
			Bar bar = bars.get(i);
			String text = bar.getValueString();
			if (text == null) {
				continue;
			}
			float centerX = barLeft(i, barWidth) + barWidth / 2;
			if (shownBubbles.contains(i)) {
				drawBubble(canvas, text, centerX, barTops[i]);
			} else if (showBarText && textPaint.measureText(text) <= barWidth + paddingInBetween) {
				textPaint.setColor(bar.getColor());
				canvas.drawText(text, centerX, barTops[i] - textGap - textPaint.descent(), textPaint);
			}
		}
	}

	private void drawBubble(Canvas canvas, String text, float centerX, float barTop) {
		float inset = bubbleInset();
		float width = textPaint.measureText(text) + 2 * inset;
		float height = textPaint.descent() - textPaint.ascent() + 2 * inset;
		// Kept inside the view, so bubbles of the outer bars are not cut off.
		float left = Math.max(0, Math.min(centerX - width / 2, getWidth() - width));
		float bottom = barTop - textGap;
		rect.set(left, bottom - height, left + width, bottom);
		canvas.drawRoundRect(rect, inset, inset, bubblePaint);
		textPaint.setColor(Color.WHITE);
		canvas.drawText(text, rect.centerX(), rect.bottom - inset - textPaint.descent(), textPaint);
	}

	/** Height kept free above the tallest bar: one bubble and its gap. */
	private float textSpace() {
		return textPaint.descent() - textPaint.ascent() + 2 * bubbleInset() + textGap;
	}

	private float bubbleInset() {
		return textPaint.getTextSize() / 3;
	}

	private float barWidth() {
		int count = bars.size();
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - paddingInBetween * (count - 1);
		return Math.max(0, free / count);
	}

	private float barLeft(int index, float barWidth) {
		return getPaddingLeft() + index * (barWidth + paddingInBetween);
	}

	/** Index of the bar whose horizontal extent contains x, or -1 for a gap or outside all bars. */
	private int indexAt(float x) {
		if (bars.isEmpty()) {
			return -1;
		}
		float barWidth = barWidth();
		float slot = barWidth + paddingInBetween;
		if (barWidth <= 0) {
			return -1;
		}
		float offset = x - getPaddingLeft();
		int index = (int) Math.floor(offset / slot);
		if (index < 0 || index >= bars.size() || offset - index * slot > barWidth) {
			return -1;
		}
		return index;
	}
}
