/*
 * A clickable text span with its own colour, underline and fake-bold flags. The underline flag
 * also decides whether taps reach the listener.
 */
package name.cyvoria.android.pibalance.gui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class StyledClickableSpan extends ClickableSpan {

	private View.OnClickListener clickListener;
	private int color;
	private boolean underlined;
	private boolean bold;

	public StyledClickableSpan(View.OnClickListener clickListener, int color, boolean underlined, boolean bold){
		this.clickListener = clickListener;
		this.color = color;
		this.underlined = underlined;
		this.bold = bold;
	}

	@Override
	public final void onClick(View widget) {
		if (underlined) {
			clickListener.onClick(widget);
		}
	}

	/**
	 * Overriding this replaces ClickableSpan's default link colour and underline with the values
	 * given to the constructor.
	 */
	@Override
	public final void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(underlined);
		ds.setFakeBoldText(bold);
	}
}
