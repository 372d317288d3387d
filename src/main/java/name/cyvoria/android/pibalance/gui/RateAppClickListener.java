/*
 * Handles the positive button of the rating dialog. It records a yes answer in analytics and opens
 * this app's page through a market URI built from the package name.
 */
package name.cyvoria.android.pibalance.gui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import name.cyvoria.android.pibalance.util.AnalyticsTracker;

final class RateAppClickListener implements DialogInterface.OnClickListener {
	final PiBalance2 activity;


	RateAppClickListener(PiBalance2 piBalanceActivity) {
		activity = piBalanceActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AnalyticsTracker.trackRateAnswer(true);
		String uri = "market://details?id=" + activity.getPackageName();
		// Without an app store there is nothing to open the page in.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
		}
	}


}
