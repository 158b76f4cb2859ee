package co.welvito.logger;

import android.util.Log;

/**
 * SDK log. Messages go to logcat under the "WelviToSDK" tag only while logging is enabled through
 * WelviTo.setLogging.
 */
public final class AdsATALog {
    private static final String TAG = "WelviToSDK";

    /**
     * Public and mutable so it can be switched at runtime; messages logged while it is false are
     * dropped, not buffered.
     */
    public static boolean logEnabled = false;

    public static void i(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    public static void d(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if (logEnabled) {
            Log.e(TAG, message);
        }
    }

    public static void e(String message, Throwable throwable) {
        if (logEnabled) {
            Log.e(TAG, message, throwable);
        }
    }
}
