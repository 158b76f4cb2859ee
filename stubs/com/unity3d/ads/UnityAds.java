/* Stand-in for the Unity Ads SDK (not the real library): only the members this project calls. */
package com.unity3d.ads;

import android.app.Activity;

import standin.StandIn;

/**
 * One listener for the whole SDK, as in Unity Ads. After initialize every placement is ready
 * (the stand-in knows no placement list); a show reports start, then a completed finish.
 */
public final class UnityAds {
    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }

    private static IUnityAdsListener listener;
    private static boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        final boolean fails = StandIn.loadFails("unityads");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    ready = false;
                    unityAdsListener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "stand-in: no ads for game " + gameId);
                } else {
                    ready = true;
                    unityAdsListener.onUnityAdsReady(gameId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener showListener = listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                showListener.onUnityAdsStart(placementId);
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                showListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
