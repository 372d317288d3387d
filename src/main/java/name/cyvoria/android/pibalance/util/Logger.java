/*
 * Sends messages to the Android log under one tag, at debug or error level, with the stack trace
 * when given.
 */
package name.cyvoria.android.pibalance.util;

import android.util.Log;

public final class Logger {

    private static final String TAG = "PiBalance";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
