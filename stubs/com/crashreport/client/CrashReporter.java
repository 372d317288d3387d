// Stand-in for the crash-report client's CrashReporter: exceptions are logged, not sent anywhere.
package com.crashreport.client;

import android.util.Log;

public final class CrashReporter {
	private static final String TAG = "CrashReporter";

	private CrashReporter() {
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "Caught exception", throwable);
	}
}
