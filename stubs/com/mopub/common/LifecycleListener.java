/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.common;

import android.app.Activity;

/**
 * Host side: the activity lifecycle events the host passes on to a custom event.
 */
public interface LifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
