/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.mobileads;

import android.app.Activity;

import standin.StandIn;

/**
 * A show reports onInterstitialShown (opened), then onInterstitialDismissed (closed).
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    /**
     * The activity is dropped here, unlike the real class, which keeps it to show the ad from.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void load() {
        // The ad unit id is never used for a request, and only the test switch picks fill or no
        // fill.
        final boolean fails = StandIn.loadFails("mopub");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    interstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                } else {
                    ready = true;
                    interstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        ready = false;
    }
}
