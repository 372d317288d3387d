/*
 * Feeds a list of BalancePoint rows to a ListView. Each row shows the balance, the time printed
 * with a Joda-Time pattern, and the spent and income amounts. The owner supplies the list with
 * setChanges and must then call notifyDataSetChanged. Until a list is set, the adapter reports
 * zero rows.
 */
package name.cyvoria.android.pibalance.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.util.BalanceFormatter;

import org.joda.time.format.DateTimeFormat;

public final class ChangeListAdapter extends BaseAdapter {
	private final Context context;
	private List changes;
	/**
	 * Joda-Time pattern for the row time. It is "HH:mm" unless setPattern replaces it, and a new
	 * pattern takes effect on the next getView.
	 */
	private String pattern;


	@Override
	public final Object getItem(int location) {
		return getChange(location);
	}

	public ChangeListAdapter(Context context) {
		this.pattern = "HH:mm";
		this.context = context;
	}

	public final void setChanges(List changes) {
		this.changes = changes;
	}


	public final void setPattern(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public final int getCount() {
		return changes != null ? changes.size() : 0;
	}

	/**
	 * Returns null when no list is set; getCount is 0 then, so getView does not ask for rows.
	 */
	private BalancePoint getChange(int position) {
		return (changes != null) ? (BalancePoint) changes.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final boolean isEmpty() {
		return false;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View changePointView = convertView;

		// A recycled row is reused as is, and only its texts are replaced below.
		if (convertView == null) {
			LayoutInflater inflater;

			inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			changePointView = inflater.inflate(R.layout.shift_item, parent, false);
		}

		TextView balanceView = (TextView) changePointView.findViewById(R.id.lblShiftItemValue);
		TextView dateView = (TextView) changePointView.findViewById(R.id.lblShiftItemDate);
		TextView spentView = (TextView) changePointView.findViewById(R.id.lblShiftItemSpent);
		TextView incomeView = (TextView) changePointView.findViewById(R.id.lblShiftItemIncome);

		BalancePoint balancePoint = this.getChange(position);
		balanceView.setText(BalanceFormatter.formatBalance(balancePoint.getValue()));

		// The printed text is upper-cased, so a pattern that prints a month name shows it in
		// capitals.
		dateView.setText(DateTimeFormat.forPattern(this.pattern).print(balancePoint.getTime()).toUpperCase());

		String spent = "";
		// Spent shows only at or below -0.005, so -0.004 leaves the label empty while -0.01 is
		// printed with its sign. Income mirrors this at 0.005 and above.
		if (balancePoint.getSpent() <= -0.005) {
			spent = BalanceFormatter.formatSignedBalance(balancePoint.getSpent());
		}

		String income = "";
		if (balancePoint.getIncome() >= 0.005) {
			income = BalanceFormatter.formatSignedBalance(balancePoint.getIncome());
		}

		spentView.setText(spent);
		incomeView.setText(income);

		return changePointView;
	}
}
