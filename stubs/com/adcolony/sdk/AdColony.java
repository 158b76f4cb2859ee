/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

import android.app.Activity;

import standin.StandIn;

/**
 * Static front of the SDK. A request reports a filled ad for its zone, or "not filled" when a test
 * made the "adcolony" loads fail.
 */
public class AdColony {
    private static AdColonyRewardListener rewardListener;

    /**
     * Returns true whatever it is given, while the real SDK returns false when configuration
     * fails.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return configure(activity, null, appId, zoneIds);
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (StandIn.loadFails("adcolony")) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            });
        } else {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                }
            });
        }
        return true;
    }

    /**
     * One listener for the whole SDK; every shown ad reports its reward to it.
     */
    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static boolean disable() {
        rewardListener = null;
        return true;
    }
}
