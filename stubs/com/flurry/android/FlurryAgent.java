// Stand-in for Flurry's FlurryAgent: no analytics service is contacted, calls are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "Session started for " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "Session ended for " + context.getClass().getName());
	}

	public static void onEvent(String eventId) {
		Log.i(TAG, "Event: " + eventId);
	}
}
