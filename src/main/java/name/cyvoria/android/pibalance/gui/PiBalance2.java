/*
 * Runs the main balance screen. onCreate inflates the layout, shows the new-feature card and posts
 * a ViewInitializer, which binds the view fields, sets store and then sets ready. refreshBalance
 * does nothing until ready is set. Once ready, it fills the balance, today, last-change and
 * last-response views from the BalanceProvider and starts a LoadGraphTask. onStart and onStop
 * register and unregister a RefreshReceiver, and onStart rebuilds the USSD permission and notice
 * cards from the send mode and the accessibility state. Static helpers take the activity as a
 * parameter so other classes in the package can act on it.
 */
package name.cyvoria.android.pibalance.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.PatternMatch;
import name.cyvoria.android.pibalance.data.UssdRequester;
import name.cyvoria.android.pibalance.gui.widgets.NowLayout;
import name.cyvoria.android.pibalance.licensing.ProUnlocker;
import name.cyvoria.android.pibalance.responses.RequestMode;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.stats.StatisticsActivity;
import name.cyvoria.android.pibalance.util.AnalyticsTracker;
import name.cyvoria.android.pibalance.util.BalanceFormatter;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.ThemeHelper;

public class PiBalance2 extends Activity {

	static final byte SigningSalt[] = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * This is set by showPendingBars. While it is true, each onStart calls refreshBalance again.
	 */
	boolean pendingRefresh;
	TextView balanceView;
	TextView todayView;
	TextView lastValueView;
	TextView lastLabelView;
	TextView lastResponseView;
	View fullResponseCard;
	com.google.android.a.a.i licenseChecker;
	LicenseCheckCallback licenseCallback;
	BarGraph balanceGraph;
	/**
	 * Holds bars for showPendingBars to draw. Null means there is nothing to draw.
	 */
	ArrayList<Bar> pendingBars;


	/**
	 * Mirrors the progress indicator. onCreateOptionsMenu reads it to decide whether to drop the
	 * refresh item.
	 */
	private boolean loading = false;
	/**
	 * Only the end of ViewInitializer.run sets this to true, after the views and store are bound.
	 * refreshBalance returns without doing anything before then.
	 */
	boolean ready = false;
	/**
	 * Assigned from BalanceProvider.getInstance() in ViewInitializer, and null until that runnable
	 * has run.
	 */
	BalanceProvider store;
	private ViewGroup newFeaturesCard;
	private RefreshReceiver refreshReceiver;

	/**
	 * On Android O and later this only writes a log line and leaves the permission card alone.
	 * Older versions add or remove the accessibility permission card.
	 */
	final void initUssdCard() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Logger.logDebug("Using Oreo Api for USSD");
		} else {
			setupAskPermissionCard();
		}
	}

	/**
	 * Stores which matched number in the response counts as the balance. refreshBalance then
	 * rebuilds the response spans so the chosen match is drawn as the selected one.
	 */
	static void selectBalanceOrder(PiBalance2 balance, int order) {
		Logger.logDebug("Balance order #" + order);
		balance.store.setOrderBalance(order);
		balance.refreshBalance();
		Toast.makeText(balance, R.string.balance_counter_changed, Toast.LENGTH_LONG).show();
	}

	static void showPendingBars(PiBalance2 balance) {
		balance.pendingRefresh = true;
		if (balance.pendingBars != null) {
			balance.drawBars(balance.pendingBars);
		}
	}

	/**
	 * Only feature 7 has an action. It calls applyNewFeature on the operator config and then
	 * rebuilds both USSD cards so they reflect the new state. Every other ID does nothing.
	 */
	static void applyFeature(PiBalance2 balance, int featureID) {
		switch (featureID) {
			case 7:
				balance.store.getConfig().applyNewFeature();
				balance.initUssdCard();
				balance.setupUssdNotices();
				break;
			default:
				break;
		}
	}

	/**
	 * Stores false under the feature's key, so the next setupNewFeatures call no longer treats
	 * that feature as pending.
	 */
	static void dismissFeature(PiBalance2 balance, int featureID) {
		PreferenceManager.getDefaultSharedPreferences(balance).edit().putBoolean(featureKey(featureID), false).apply();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// The theme goes before super.onCreate so the layout is inflated with it.
		ThemeHelper.applyThemeFromPrefs(this);
		super.onCreate(savedInstanceState);
		pendingRefresh = false;

		setContentView(R.layout.main2);

		setupNewFeatures();
		if (ProUnlocker.isProUnlocked(this)) {
			getActionBar().setTitle(ProUnlocker.getAppTitle());
		}

		// View binding runs 50 ms after onCreate, on a Handler of the current thread. The refresh
		// runnable follows after the configured slide time.
		new Handler().postDelayed(new ViewInitializer(this), 50l);
		new Handler().postDelayed(new RefreshRunnable(this), getResources().getInteger(R.integer.config_slide_time));
	}

	public void onStart() {
		super.onStart();
		if (refreshReceiver == null){
			refreshReceiver = new RefreshReceiver(this);
		}
		// The receiver is registered on each start and unregistered in onStop, so refresh
		// broadcasts reach the screen only while it is started.
		registerReceiver(refreshReceiver, new IntentFilter(RefreshReceiver.ACTION_REFRESH_MAIN_APP));

		if (pendingRefresh){
			refreshBalance();
		}

		// Both cards are rebuilt on every start because the send mode or the accessibility setting
		// may have changed while the screen was away.
		initUssdCard();
		setupUssdNotices();

		new AnalyticsTracker(this).startSession();
	}

	public final void refreshBalance() {
		if (ready) {
			float currBalance = store.getCurrBalance();
			float todaySpent = store.getTodaySpent();
			long secondsSinceResponse = store.getSecondsSinceResponse();
			float lastRespChange = store.getLastRespChange();
			balanceView.setText(BalanceFormatter.formatBalance(currBalance));
			todayView.setText(BalanceFormatter.formatSignedBalance(todaySpent));

			Resources r = this.getResources();
			String last = "";
			String sinceBalance;
			// An age of zero or less uses the plain last label, with no number or unit.
			if (secondsSinceResponse <= 0) {
				sinceBalance = r.getString(R.string.lblLast);
			} else {
				String timeName = "";
				// Integer division truncates to the largest whole unit. For example, 119 s gives 1
				// minute, 7200 s gives 2 hours and 90000 s gives 1 day.
				if (secondsSinceResponse < 60) {
					timeName = r.getString(R.string.lblLast_measure_sec);
				} else if (secondsSinceResponse < 60 * 60) {
					timeName = r.getString(R.string.lblLast_measure_min);
					secondsSinceResponse /= 60;
				} else if (secondsSinceResponse < 24 * 60 * 60) {
					timeName = r.getString(R.string.lblLast_measure_hour);
					secondsSinceResponse /= 60 * 60;
				} else {
					timeName = r.getString(R.string.lblLast_measure_day);
					secondsSinceResponse /= 24 * 60 * 60;
				}
				sinceBalance = "" + secondsSinceResponse + " " + timeName + " " + r.getString(R.string.lblLast_ending_string);

			}
			last = sinceBalance.toUpperCase();
			lastLabelView.setText(last);
			lastValueView.setText(BalanceFormatter.formatSignedBalance(lastRespChange));

			String lastResponse = store.getResponse();
			// A null response means none is stored yet, so the placeholder message is shown
			// instead.
			if (lastResponse == null) {
				lastResponse = getString(R.string.lblLastResponseMessage);
			}
			showLastResponse(lastResponse);

			// The spinner follows the store, so a request still waiting for its answer keeps the
			// progress indicator on after a redraw.
			setLoading(store.isWaitingForResponse());

			LoadGraphTask task = new LoadGraphTask(this);
			task.execute();
		}
	}

	/**
	 * Each pattern match becomes a clickable span. The match whose index equals the stored balance
	 * order is bold, drawn in the used colour and not underlined, so it ignores taps. Every match
	 * range must lie within lastResponse, or setSpan throws IndexOutOfBoundsException.
	 */
	private void showLastResponse(String lastResponse) {
		SpannableString formattedResponse = new SpannableString(lastResponse);
		List<PatternMatch> matches = store.getMatches();

		int selectedOrder = store.getOrderBalance();

		for (int i = 0; i < matches.size(); i++) {
			PatternMatch match = matches.get(i);
			int begin = match.index;
			int end = begin + match.value.length();
			boolean isSelected = selectedOrder == i;
			int linkResourceId = isSelected ? R.color.counter_used : R.color.counter_available;
			int color = getResources().getColor(linkResourceId);
			StyledClickableSpan noticeSpan = new StyledClickableSpan(
					new FeatureOptionClickListener(this, i), color, !isSelected, isSelected);
			formattedResponse.setSpan(noticeSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		lastResponseView.setText(formattedResponse);
		// LinkMovementMethod is what delivers taps to the ClickableSpans. Without it the spans are
		// drawn but never fire.
		if (lastResponseView.getLinksClickable()) {
			lastResponseView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_main, menu);
		// While loading, the refresh item is removed. setLoading calls invalidateOptionsMenu, so
		// this method runs again whenever loading changes.
		if (loading) {
			menu.removeItem(R.id.menu_refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				requestRefresh();
				break;
			case R.id.menu_statistics:
				openStatistics();
				break;
			case R.id.menu_help:
				Intent intent = new Intent(this, HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_settings:
				intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);

				break;
			default:
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * The loading state is shown before the task starts, and the task receives the store as its
	 * only parameter.
	 */
	final void requestRefresh() {
		setLoading(true);
		(new SendSmsTask(this)).execute(new BalanceProvider[]{store});
	}

	private void setLoading(boolean loading) {
		setProgressBarIndeterminateVisibility(loading);
		this.loading = loading;
		invalidateOptionsMenu();
	}

	/**
	 * ID 0 has a key of its own. Every other ID maps to featureID followed by the number, so 7
	 * becomes featureID7.
	 */
	private static String featureKey(int featureID) {
		String featureKey;
		if (featureID == 0) {
			featureKey = "2.441featureID0";
		} else {
			featureKey = "featureID" + featureID;
		}
		return featureKey;
	}

	final void setupNewFeatures() {
		if (newFeaturesCard == null) {
			newFeaturesCard = (ViewGroup) findViewById(R.id.card_new_features);
		}

		// The ID and text arrays are parallel. If their lengths differ, nothing is set up and the
		// card keeps the visibility given in the layout.
		int featureIDs[] = getResources().getIntArray(R.array.newFeaturesIDs);
		String featureTexts[] = getResources().getStringArray(R.array.newFeaturesText);
		if (featureIDs.length != featureTexts.length) {
			return;
		}

		SparseArray<String> pendingFeatures = new SparseArray<String>();
		ArrayList <Integer> keys = new ArrayList<Integer>();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < featureIDs.length; i++) {
			int id = featureIDs[i];
			String featureText = featureTexts[i];
			String storeKey = featureKey(id);
			// A feature with no stored flag counts as pending.
			boolean isPending = prefs.getBoolean(storeKey, true);

			if (isPending) {
				pendingFeatures.put(id, featureText);
				keys.add(id);
			}
		}

		// Only the first pending ID in array order is shown, and the apply and cancel listeners
		// receive that ID. A duplicate ID stays twice in keys but only once in the SparseArray,
		// which holds the text of its last occurrence.
		if (pendingFeatures.size() == 0) {
			newFeaturesCard.setVisibility(View.GONE);
		} else if (keys.size() > 0) {
			TextView detailView = (TextView) findViewById(R.id.lblNewFeatureDetail);
			int currentKey = keys.get(0);
			String text = pendingFeatures.get(currentKey);
			detailView.setText(text);

			Button applyFeatureButton = (Button) findViewById(R.id.btnNewFeatureApply);
			Button cancelFeatureButton = (Button) findViewById(R.id.btnNewFeatureCancel);

			if (applyFeatureButton != null && cancelFeatureButton != null) {
				applyFeatureButton.setOnClickListener(new ApplyFeatureListener(this, currentKey));
				cancelFeatureButton.setOnClickListener(new CancelFeatureListener(this, currentKey));
			}

			newFeaturesCard.setVisibility(View.VISIBLE);
		}

	}

	public void onStop() {
		super.onStop();
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		new AnalyticsTracker(this).endSession();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (licenseChecker != null) {
			licenseChecker.a();
		}
	}

	/**
	 * These IDs match the showDialog calls in ViewInitializer: 1 is the rate-app dialog and 3 is
	 * the operator-settings-needed dialog. Any other ID returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_rate_app_header).setIcon(R.drawable.icon).setMessage(R.string.dialog_rate_app_body).setCancelable(true);
				builder.setPositiveButton(android.R.string.ok, new RateAppClickListener(this));
				builder.setNegativeButton(android.R.string.cancel, new RateLaterClickListener(this));
				return builder.create();
			case 3:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_operators_settings_needed_header).setIcon(R.drawable.icon).setMessage(R.string.dialog_operators_settings_needed_body).setCancelable(true);
				builder.setNeutralButton(android.R.string.ok, null);
				return builder.create();
		}
		return null;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A missing ConnectivityManager or a
	 * null network list gives false.
	 */
	final boolean isNetworkConnected() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean retVal = false;
		if (conManager != null) {
			NetworkInfo activeNetworks[] = conManager.getAllNetworkInfo();
			if (activeNetworks != null) {
				int numberOfNetworks = activeNetworks.length;
				for (int i = 0; i < numberOfNetworks; i++) {
					if (activeNetworks[i].getState() == NetworkInfo.State.CONNECTED) {
						retVal = true;
						break;
					}
				}

			}
		}
		return retVal;
	}

	final void openStatistics() {
		Intent intent = new Intent(this, StatisticsActivity.class);
		startActivity(intent);
	}

	/**
	 * Padding and bar text are reset on every call before the new bars are set.
	 */
	void drawBars(ArrayList<Bar> displayedBars) {
		balanceGraph.setPaddingInBetween(0);
		balanceGraph.setShowBarText(false);
		balanceGraph.setBars(displayedBars);
	}

	/**
	 * Reads the provider through getInstance because onStart can run before ViewInitializer has
	 * set the store field.
	 */
	private void setupAskPermissionCard() {
		NowLayout nowLayout = (NowLayout) findViewById(R.id.now_layout);
		BalanceProvider store = BalanceProvider.getInstance();
		RequestMode sendMode = store.getSendMode();
		if (sendMode != RequestMode.USSD) {
			removeAskPermissionCard(nowLayout);
		} else {
			boolean isAccessibilitySettingsOn = UssdRequester.isAccessibilityServiceEnabled(this);
			Logger.logDebug("Is ussd permission enabled = " + isAccessibilitySettingsOn);

			if (isAccessibilitySettingsOn) {
				removeAskPermissionCard(nowLayout);
			} else {

				LayoutInflater layoutInflater = getLayoutInflater();
				// The card is inflated without attaching it, and it is added only when the layout
				// has no such card yet, so repeated starts do not stack copies.
				View askPermission = layoutInflater.inflate(R.layout.card_ask_permission, nowLayout, false);
				ThemeHelper themeHelper = new ThemeHelper(this, askPermission);
				themeHelper.setCondensedFont(R.id.ask_permission_info);
				themeHelper.setCondensedFont(R.id.btn_grant_read_ussd_permission);
				themeHelper.toUpperCaseText(R.id.btn_grant_read_ussd_permission);

				Button grantPermissionButton = (Button) askPermission.findViewById(R.id.btn_grant_read_ussd_permission);
				grantPermissionButton.setVisibility(View.VISIBLE);
				grantPermissionButton.setOnClickListener(new AccessibilitySettingsClickListener(this));

				if (isAskPermissionCardMissing(nowLayout)) {
					// Index 0 puts the permission card above every other card.
					nowLayout.addView(askPermission, 0);
				}
			}
		}
	}

	private static void removeAskPermissionCard(NowLayout nowLayout) {
		if (!isAskPermissionCardMissing(nowLayout)) {
			nowLayout.removeView(nowLayout.findViewById(R.id.ask_permission_card));
		}
	}

	private static boolean isAskPermissionCardMissing(NowLayout nowLayout) {
		return nowLayout.findViewById(R.id.ask_permission_card) == null;
	}

	/**
	 * The notices card is shown only in USSD mode, when ussd-notices-accepted is still false and
	 * the accessibility service is on. In every other case it is removed.
	 */
	final void setupUssdNotices() {
		NowLayout nowLayout = (NowLayout) findViewById(R.id.now_layout);
		BalanceProvider store = BalanceProvider.getInstance();
		RequestMode sendMode = store.getSendMode();
		if (sendMode != RequestMode.USSD) {
			removeUssdNoticesCard(nowLayout);
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean isNoticeAccepted = prefs.getBoolean("ussd-notices-accepted", false);
			if (isNoticeAccepted) {
				removeUssdNoticesCard(nowLayout);
			} else {

				boolean isAccessibilitySettingsOn = UssdRequester.isAccessibilityServiceEnabled(this);

				if (!isAccessibilitySettingsOn) {
					removeUssdNoticesCard(nowLayout);

				} else {
					LayoutInflater layoutInflater = getLayoutInflater();
					View notices = layoutInflater.inflate(R.layout.card_ussd_notices, nowLayout, false);

					ThemeHelper themeHelper = new ThemeHelper(this, notices);
					themeHelper.setCondensedFont(R.id.ussd_notices_info);
					themeHelper.setCondensedFont(R.id.ussd_notices_btn_ok);
					themeHelper.toUpperCaseText(R.id.ussd_notices_btn_ok);

					Button btnOkNotice = (Button) notices.findViewById(R.id.ussd_notices_btn_ok);
					btnOkNotice.setVisibility(View.VISIBLE);
					btnOkNotice.setOnClickListener(new UssdNoticeAcceptListener(nowLayout, prefs));

					if (isUssdNoticesCardMissing(nowLayout)) {
						// Inserting at the balance card's index places the notices directly above
						// it. If there is no balance card, indexOfChild returns -1 and addView
						// appends the card at the end.
						int balanceCardIndex = nowLayout.indexOfChild(nowLayout.findViewById(R.id.card_balance));
						nowLayout.addView(notices, balanceCardIndex);
					}
				}
			}
		}
	}

	static void removeUssdNoticesCard(NowLayout nowLayout) {
		if (!isUssdNoticesCardMissing(nowLayout)) {
			nowLayout.removeView(nowLayout.findViewById(R.id.ussd_notices));
		}
	}

	private static boolean isUssdNoticesCardMissing(NowLayout nowLayout) {
		return nowLayout.findViewById(R.id.ussd_notices) == null;
	}


}
