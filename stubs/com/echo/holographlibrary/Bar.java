// Stand-in for HoloGraphLibrary's Bar: one value of a BarGraph with its colour and label.
package com.echo.holographlibrary;

import android.graphics.Color;

public class Bar {
	private int color = Color.LTGRAY;
	private float value;
	private String valueString;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/** The label shown above the bar or in its bubble; null for bars that have none. */
	public String getValueString() {
		return valueString;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}
}
