/*
 * The page lifecycle runs in a fixed order. onCreate makes the adapter and bar colors, onAttach
 * picks up the activity as PeriodListener, and onCreateView builds the list with its header card.
 * onStart then loads the data on every start, unless the page needs a pro unlock it lacks.
 * LoadTask runs loadData on a background thread, which fills the protected result fields, then
 * calls onError on the main thread, where each subclass calls showResult to copy those fields into
 * the views. ScrollListener reads periodListener and scrollToTopThreshold from this class.
 */
package name.cyvoria.android.pibalance.stats;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.android.pibalance.licensing.ProUnlocker;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.util.BalanceFormatter;
import name.cyvoria.android.pibalance.util.ThemeHelper;

/**
 * Base statistics page with a header card (totals and bar graph) above a list of changes.
 * Subclasses load the data off the main thread, set changes, totalSpent, totalIncome and bars, and then
 * call showResult.
 */
public abstract class PeriodStats extends Fragment {
	protected ListView listView;
	protected TextView messageView;
	protected TextView spentView;
	protected TextView incomeView;
	protected BarGraph barGraph;
	/**
	 * Null until the stub is first inflated, and reset with each new view, since a ViewStub can be
	 * inflated only once.
	 */
	private Button getProButton;
	private ViewStub getProStub;
	protected ChangeListAdapter adapter;

	/**
	 * Written by loadData on the background thread and read by showResult on the main thread, as
	 * are bars, totalSpent and totalIncome.
	 */
	protected List changes;

	private ScrollListener scrollListener;

	/**
	 * Stays null when the hosting activity does not implement PeriodListener.
	 */
	PeriodListener periodListener;
	/**
	 * Pixel offset below which the list still counts as at the top; ScrollListener reads it.
	 */
	int scrollToTopThreshold;

	protected ArrayList bars;
	protected float totalSpent;
	protected float totalIncome;

	protected int negativeColor;
	protected int positiveColor;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.adapter = new ChangeListAdapter(getActivity());
		negativeColor = getResources().getColor(R.color.graph_bar_strong_negative);
		positiveColor = getResources().getColor(R.color.graph_bar_strong_positive);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PeriodListener) {
			periodListener = (PeriodListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.base_stat_fragment, container, false);
		new ThemeHelper(this.getActivity(), result).setLightFont(R.id.txtBackground);

		messageView = (TextView) result.findViewById(R.id.txtBackground);
		getProStub =  (ViewStub) (result.findViewById(R.id.stubGetPro));
		// A fresh view has a fresh stub, so the button from a previous view must not be reused.
		getProButton = null;
		listView = (ListView) result.findViewById(R.id.statList);

		View listHead = View.inflate(getActivity(), R.layout.card_base_stat, null);

		TextView lblPeriod = (TextView) listHead.findViewById(R.id.lblPeriod);
		spentView = (TextView) listHead.findViewById(R.id.lblTotalSpentValue);
		incomeView = (TextView) listHead.findViewById(R.id.lblTotalIncomeValue);
		barGraph = (BarGraph) listHead.findViewById(R.id.graphBar);
		lblPeriod.setText(getTitle());
		// Placeholder totals shown until showResult replaces them.
		spentView.setText("0");
		incomeView.setText("0");

		ThemeHelper themeHelper = new ThemeHelper(getActivity(), listHead);
		themeHelper.toUpperCaseText(R.id.lblPeriod, R.id.lblTotalIncome, R.id.lblTotalSpent);
		themeHelper.setCondensedFont(R.id.lblPeriod, R.id.lblTotalIncome, R.id.lblTotalSpent);
		themeHelper.setLightFont(R.id.lblTotalSpentValue, R.id.lblTotalIncomeValue);


		barGraph.setShowAxis(false);
		barGraph.setBubbleBackgroundColor(Color.parseColor("#EEFF4444"));

		// The header is added before setAdapter, as older platform versions require. Passing false
		// makes it not selectable.
		listView.addHeaderView(listHead, null, false);
		this.listView.setAdapter(adapter);


		Resources resources = this.getResources();
		scrollToTopThreshold = resources.getDimensionPixelOffset(R.dimen.stat_scroll_to_top_threshold);

		scrollListener = new ScrollListener(this);

		this.listView.setOnScrollListener(scrollListener);

		return result;
	}


	@Override
	public void onStart() {
		super.onStart();
		// Pages that use carry-over load only with the pro unlock. Otherwise the message view asks
		// for it and the get-pro button is shown.
		if (usesCarryOver()) {
			if (ProUnlocker.isProUnlocked(getActivity())) {
				new LoadTask(this).execute();
			} else {
				messageView.setText(R.string.txtGetPro);
				// The stub is inflated only on the first start of this view; later starts reuse
				// the button found here.
				if (getProButton == null) {
					View view = getProStub.inflate();
					new ThemeHelper(this.getActivity(), view)
							.setCondensedFont(R.id.btnGetPro);
					getProButton = (Button) view.findViewById(R.id.btnGetPro);
				}
				getProButton.setOnClickListener(new GetProClickListener(this));
			}
		} else {
			// Runs on every start, so the data is reloaded whenever the page is started again.
			new LoadTask(this).execute();
		}
	}

	protected final void showLoading() {
		messageView.setText(getString(R.string.stat_loading));
	}

	/**
	 * A null e means the load succeeded. In that case changes, totalSpent, totalIncome and bars must
	 * already be set.
	 */
	protected final void showResult(Exception e) {
		// Requires changes to be non-null here. An empty list puts the empty-state text in the
		// message view, and a non-empty one clears it.
		if (e == null) {
			if (changes.size() == 0) {
				messageView.setText(getString(R.string.stat_empty));
			} else {
				messageView.setText("");
			}
			adapter.setChanges(changes);
			adapter.notifyDataSetChanged();
			spentView.setText(BalanceFormatter.formatSignedBalance(totalSpent));
			incomeView.setText(BalanceFormatter.formatSignedBalance(totalIncome));
			barGraph.setPaddingInBetween(0);
			barGraph.setShowBarText(true);
			// The graph settings are applied before setBars hands over the bars.
			barGraph.setBubbleFontSize(getResources().getDimension(R.dimen.bar_graph_bubble_font_size));
			barGraph.setBars(bars);

			barGraph.setOnBarClickedListener(new BarClickListener(this));
		} else {
			messageView.setText(getString(R.string.stat_loading_error));
			com.crashreport.client.CrashReporter.logException(e);
		}
	}



	/**
	 * Valid only after onCreateView, which creates the scroll listener.
	 */
	public final boolean isAtTop() {
		return scrollListener.isAtTop();
	}


	/**
	 * True for pages that require the pro unlock before loading.
	 */
	protected abstract boolean usesCarryOver();

	/**
	 * Runs on a background thread; returns null on success, or the exception that stopped the
	 * load.
	 */
	protected abstract Exception loadData();

	/**
	 * Called on the main thread with the loadData result (null on success), and only while the
	 * page is still added.
	 */
	protected abstract void onError(Exception e);

	protected abstract String getTitle();

	/**
	 * Identifies this page in PeriodListener callbacks and in the activity's selected period.
	 */
	public abstract PeriodType getPeriod();

}
