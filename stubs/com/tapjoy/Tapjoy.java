/* Stand-in for the Tapjoy SDK (not the real library): only the members this project calls. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import standin.StandIn;

/**
 * Static front of the SDK. A connect always succeeds; loads are the placements' requests.
 */
public class Tapjoy {
    private static boolean connected;

    public static void setDebugEnabled(boolean enable) {
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Here the context, key and flags are ignored and onConnectFailure is never called; the real
     * Tapjoy reports a failed connect there.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, final TJConnectListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
