/* Stand-in for the ironSource SDK (not the real library): only the members this project calls. */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import standin.StandIn;

/**
 * Static front of the SDK, holding one interstitial. A load reports ready, or failed when a test
 * made the "ironsource" loads fail. A show of a ready interstitial reports opened, show succeeded,
 * then closed; otherwise show failed.
 */
public abstract class IronSource {
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    /**
     * Empty in this stub, so the app key and ad units are ignored. The real SDK starts
     * initializing with them.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (StandIn.loadFails("ironsource")) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show (stand-in)"));
                }
            });
        } else {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    interstitialReady = true;
                    listener.onInterstitialAdReady();
                }
            });
        }
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial("DefaultInterstitial");
    }

    public static void showInterstitial(String placementName) {
        final InterstitialListener listener = interstitialListener;
        if (!interstitialReady) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show (stand-in)"));
                }
            });
            return;
        }
        interstitialReady = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdOpened();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdShowSucceeded();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClosed();
            }
        });
    }

    /**
     * Like the setters below, this ignores its argument, while the real SDK passes these user,
     * consent and logging settings on.
     */
    public static void setAge(int age) {
    }

    public static void setGender(String gender) {
    }

    public static void setMediationType(String mediationType) {
    }

    public static void setLogListener(LogListener listener) {
    }

    public static void setConsent(boolean consent) {
    }

    /**
     * The lifecycle calls do nothing here, but the real SDK uses them to follow the activity's
     * state.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public enum AD_UNIT {
        INTERSTITIAL
    }
}
