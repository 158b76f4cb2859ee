/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;

import standin.StandIn;

/**
 * A load reports loaded (or failed) on the main looper; a show reports opened, then closed.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads even with no ad unit id set here; the SDK throws IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        final boolean fails = StandIn.loadFails("admob");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    loaded = true;
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdOpened();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdClosed();
            }
        });
    }
}
