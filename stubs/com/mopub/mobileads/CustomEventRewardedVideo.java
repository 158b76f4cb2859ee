/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * Host side: the base of a mediated rewarded video. The host calls checkAndInitializeSdk and, when
 * it returns true, loadWithSdkInitialized; the custom event reports its results through the
 * statics of MoPubRewardedVideoManager.
 */
public abstract class CustomEventRewardedVideo {

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract void onInvalidate();

    protected abstract String getAdNetworkId();
}
