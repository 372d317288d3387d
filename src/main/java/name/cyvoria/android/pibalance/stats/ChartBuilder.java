/*
 * Turns a list of BalancePoint into BarGraph bars, each labelled "time: signed amount". buildBars
 * draws the net change (income plus spent), colors it by sign, caps tall bars relative to the
 * median change and pads to 24 bars. buildSingleColorBars draws the size of the spent amount in
 * one color and pads to a count the caller gives.
 */
package name.cyvoria.android.pibalance.stats;

import com.echo.holographlibrary.Bar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import name.cyvoria.android.pibalance.util.BalanceFormatter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public final class ChartBuilder {


	/**
	 * Expects every element to be a BalancePoint; the pattern formats the time part of each label.
	 */
	public static ArrayList buildBars(List balancePoints, int positiveColor, int negativeColor, String pattern) {
		float medianForBars;

		{ //count median
			if (balancePoints.size() == 0) {
				medianForBars = 0.0f;
			} else {
				float[] values = new float[balancePoints.size()];

				int count = 0;
				for (BalancePoint balancePoint : (List<BalancePoint>) balancePoints) {
					float income = balancePoint.getIncome();
					float spent = balancePoint.getSpent();
					float change = income + spent;
					if (change < 0) {
						change = Math.abs(change);
					}

					// Zero and near-zero changes are left out, so idle periods do not pull the
					// median down.
					if (change < 0.001f) {
						continue;
					}
					values[count] = change;
					count++;
				}
				if (count == 0) {
					medianForBars = 0.0f;
				} else {
					float[] sorted = Arrays.copyOf(values, count);
					Arrays.sort(sorted);
					// For an even count this picks the upper middle value. Sizes 1, 2, 3 and 40
					// give index 4 / 2 = 2, so the median is 3 and the cap below is 12.
					medianForBars = sorted[sorted.length / 2];

				}
			}
		}

		ArrayList bars =  new ArrayList<>();
		for (BalancePoint balancePoint : (List<BalancePoint>) balancePoints) {
			Bar bar = new Bar();
			DateTime time = balancePoint.getTime();
			float income = balancePoint.getIncome();
			float spent = balancePoint.getSpent();
			float value = income + spent;
			// The label is built from the signed value before it is made positive or clamped, so a
			// change of 40 drawn at height 12 still reads 40.
			String valueString = formatLabel(value, time, pattern);
			int color;
			if (value > 0) {
				color = positiveColor;
			} else {
				value = Math.abs(value);
				color = negativeColor;
			}
			float maxRatio = 4;

			// Clamp tall bars so that a single outlier does not flatten the rest
			if (value > maxRatio * medianForBars) {
				// If every change was below 0.001, the median is 0 and every bar is flattened to
				// 0.
				value = maxRatio * medianForBars;
			}
			bar.setColor(color);
			bar.setValue(value);
			bar.setValueString(valueString);
			bars.add(bar);
		}
		// Lists with 24 or more points get no padding; shorter ones are filled with empty bars up
		// to 24.
		int i = bars.size();
		while (i < 24) {
			Bar bar = new Bar();
			bar.setValue(0.0f);
			bars.add(bar);
			i++;
		}
		return bars;
	}


	/**
	 * Bar height is the size of the spent amount only, and income is ignored. If there are more
	 * points than maxBars, no padding is added and no bar is dropped.
	 */
	public static ArrayList buildSingleColorBars(List balancePoints, int color, int maxBars, String pattern) {
		ArrayList bars = new ArrayList<Bar>();
		for (BalancePoint balancePoint : (List<BalancePoint>) balancePoints) {
			Bar bar = new Bar();
			DateTime time = balancePoint.getTime();
			float spent = balancePoint.getSpent();
			String valueString = formatLabel(spent, time, pattern);
			float value;

			value = Math.abs(spent);

			bar.setColor(color);
			bar.setValue(value);
			bar.setValueString(valueString);

			bars.add(bar);
		}

		int barCount = maxBars - bars.size();
		for (int i = 0; i < barCount; i++) {
			Bar bar = new Bar();
			bar.setValue(0.0f);

			bars.add(bar);
		}
		return bars;
	}

	private static String formatLabel(float value, DateTime time, String pattern) {
		String timeString = DateTimeFormat.forPattern(pattern).print(time).toUpperCase();
		String balanceString = BalanceFormatter.formatSignedBalance(value);
		return timeString + ": " + balanceString;
	}
}
