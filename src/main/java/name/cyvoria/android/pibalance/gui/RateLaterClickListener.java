/*
 * Handles the negative button of the rating dialog. It only records a no answer in analytics and
 * opens nothing.
 */
package name.cyvoria.android.pibalance.gui;

import android.content.DialogInterface;

import name.cyvoria.android.pibalance.util.AnalyticsTracker;

final class RateLaterClickListener implements DialogInterface.OnClickListener {
	final PiBalance2 activity;


	RateLaterClickListener(PiBalance2 piBalanceActivity) {
		activity = piBalanceActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AnalyticsTracker.trackRateAnswer(false);
	}
}
