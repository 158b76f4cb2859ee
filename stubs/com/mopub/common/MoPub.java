/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.common;

import android.content.Context;

import standin.StandIn;

/**
 * The SDK initializes once per process. A call made while an initialization is still running is
 * dropped, as in the real SDK; a call after it has finished is answered at once (posted).
 */
public class MoPub {
    private static boolean initializing;
    private static boolean initialized;

    private MoPub() {
    }

    public static synchronized boolean isSdkInitialized() {
        return initialized;
    }

    public static synchronized void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                                  final SdkInitializationListener listener) {
        if (initializing) {
            return;
        }
        if (!initialized) {
            initializing = true;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MoPub.class) {
                    initializing = false;
                    initialized = true;
                }
                listener.onInitializationFinished();
            }
        });
    }
}
