/*
 * Finishes main-screen setup after the delayed post from onCreate. It binds the activity's view
 * fields, applies fonts and the expand-panel icons, sets the store and starts PiBalanceService.
 * Depending on ProUnlocker, it either builds the license checker fields or hands a BillingObserver
 * to the billing package. It then counts app starts to decide when to offer the rating dialog, and
 * either sends a first request or shows the operator-settings dialog. Only at the end does it set
 * ready and call refreshBalance.
 */
package name.cyvoria.android.pibalance.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;
import com.google.android.a.a.a_2;

import name.cyvoria.android.pibalance.Application;
import name.cyvoria.android.pibalance.PiBalanceService;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.gui.widgets.ExpandablePanel;
import name.cyvoria.android.pibalance.licensing.ProUnlocker;
import name.cyvoria.android.pibalance.responses.OperatorSettings;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.util.AnalyticsTracker;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.ThemeHelper;
import name.cyvoria.android.pibalance.util.VersionUpdater;

final class ViewInitializer implements Runnable {
	final PiBalance2 activity;


	ViewInitializer(PiBalance2 piBalanceActivity) {
		activity = piBalanceActivity;
	}

	public final void run() {
		// The activity's view fields are filled here rather than in onCreate, so they stay null
		// until this runnable runs.
		activity.balanceView = (TextView) activity.findViewById(R.id.lblBalanceValue);
		activity.todayView = (TextView) activity.findViewById(R.id.lblTodayValue);
		activity.lastLabelView = (TextView) activity.findViewById(R.id.lblLast);
		activity.lastValueView = (TextView) activity.findViewById(R.id.lblLastValue);
		activity.lastResponseView = (TextView) activity.findViewById(R.id.lblLastResponseMessage);
		activity.fullResponseCard = activity.findViewById(R.id.card_full_response);
		activity.balanceGraph = (BarGraph) activity.findViewById(R.id.graphBar);

		ThemeHelper themeHelper = new ThemeHelper(activity, activity.findViewById(R.id.main));
		themeHelper.toUpperCaseText(R.id.lblBalance, R.id.lblToday,  R.id.lblLastResponse,
				R.id.lblNewFeatures, R.id.btnNewFeatureApply, R.id.btnNewFeatureCancel);
		themeHelper.setCondensedFont(R.id.lblBalance,
				R.id.lblLastResponse,
				R.id.lblNewFeatures,
				R.id.lblToday,
				R.id.lblLast,
				R.id.btnNewFeatureApply,
				R.id.btnNewFeatureCancel);
		themeHelper.setLightFont(R.id.lblBalanceValue,
				R.id.lblTodayValue,
				R.id.lblLastValue,
				R.id.lblLastResponseMessage,
				R.id.lblNewFeatureDetail);
		activity.balanceGraph.setShowAxis(false);
		ExpandablePanel expandablePanel = (ExpandablePanel) activity.findViewById(R.id.expandable_panel);
		ImageButton expandPanelButton = (ImageButton) activity.findViewById(R.id.expand_btn);

		// The more and less icons come from the current theme, so each theme can supply its own
		// pair.
		int[] attrs = new int[] { R.attr.moreContentButton, R.attr.lessContentButton };
		TypedArray ta = activity.getTheme().obtainStyledAttributes(attrs);

		// A missing attribute yields 0, and getDrawable(0) then throws
		// Resources.NotFoundException.
		int btnMoreResource = ta.getResourceId(0, 0);
		int btnLessResource = ta.getResourceId(1, 0);
		// The TypedArray is recycled once both IDs are read, and it must not be used after this
		// line.
		ta.recycle();
		Drawable btnMore = activity.getResources().getDrawable(btnMoreResource);
		Drawable btnLess = activity.getResources().getDrawable(btnLessResource);


		expandablePanel.setOnExpandListener(new DrawableToggleCallback(expandPanelButton , btnLess, btnMore));
		activity.balanceGraph.setOnClickListener(new ReloadClickListener(activity));
		activity.balanceGraph.setOnBarClickedListener(new BarClickListener(activity));

		// store has to be set before requestRefresh below, which passes it to the send task.
		activity.store = BalanceProvider.getInstance();
		activity.startService(new Intent(activity, PiBalanceService.class));

		// With the debug override, a license checker is built from the package name and the device
		// ID. Otherwise, billing setup runs only when pro is not unlocked.
		if (ProUnlocker.isDebugOverride()) {
			Logger.logDebug("Start check license validation");

			String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			activity.licenseCallback = new LicenseCheckCallback(activity, (byte) 0);
			a_2 licenseObfuscator = new a_2(PiBalance2.SigningSalt, activity.getPackageName(), deviceId);
			String publicKey = "YOUR_LICENSE_PUBLIC_KEY";

			activity.licenseChecker = new com.google.android.a.a.i(
					activity,
					new com.google.android.a.a.t(activity, licenseObfuscator),
					publicKey);
			activity.licenseChecker.a(activity.licenseCallback);
		} else {
			if (!ProUnlocker.isProUnlocked(activity)) {
				net.robotmedia.billing.a_2.a(new BillingObserver(activity, activity));
				net.robotmedia.billing.a_2.a(activity);

			}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The counter advances on every start except at 20. At 20 it advances only when a network
		// is connected, and then the rating dialog is shown. Offline at 20, it stays at 20 so the
		// next start tries again. Once past 20, this code never offers the dialog again.
		int startCounter = prefs.getInt("start-counter", 0);

		int nextCounter = startCounter + 1;

		if (startCounter == 20) {
			boolean isInternetConnected = activity.isNetworkConnected();

			if (isInternetConnected) {
				activity.showDialog(1);
				prefs.edit().putInt("start-counter", nextCounter).apply();
				startCounter = nextCounter;
			}
		} else {
			prefs.edit().putInt("start-counter", nextCounter).apply();
			startCounter = nextCounter;
		}

		// The version checker receives the count after this start. That is 21 on the start that
		// showed the dialog, or 20 if that start was offline.
		new VersionUpdater(activity).checkUpdate(startCounter, Application.currentVersion);

		// If a request is needed, it is sent at once. Otherwise, when the request configuration is
		// invalid and USSD is disabled, the full-response card is hidden and dialog 3 asks for
		// operator settings.
		if (activity.store.isRequestNeeded()) {
			Logger.logDebug("Send first request");
			activity.requestRefresh();
		} else {
			OperatorSettings operatorSettings = activity.store.getConfig();
			boolean showRequestSettingsAlert = !operatorSettings.getRequestConfig().isValid() && !operatorSettings.getUssd().isEnabled();
			if (showRequestSettingsAlert) {
				activity.fullResponseCard.setVisibility(View.GONE);
				activity.showDialog(3);
			}
		}

		// ready must be true before refreshBalance, which returns without drawing while it is
		// false.
		activity.ready = true;

		activity.refreshBalance();

		new AnalyticsTracker(activity).trackMainScreenReady();

	}
}
