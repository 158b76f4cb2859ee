/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads;

import android.content.Context;

import standin.StandIn;

/**
 * A load fills the ad for its block id (or fails with code 4, no fill, when the test says so); a
 * show uses it up, reporting shown, then dismissed.
 */
public class InterstitialAd {
    private final Context context;
    private String blockId;
    private InterstitialEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    /**
     * The request's context query and location are ignored here; the real SDK sends them with the
     * request.
     */
    public void loadAd(AdRequest adRequest) {
        final boolean fails = StandIn.loadFails("yandex");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fails) {
                    listener.onInterstitialFailedToLoad(new AdRequestError(4, "stand-in: no fill for block " + blockId));
                } else {
                    loaded = true;
                    listener.onInterstitialLoaded();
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
                if (listener != null) {
                    listener.onInterstitialShown();
                }
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDismissed();
                }
            }
        });
    }

    /** Drops the listener, so callbacks still on their way are not delivered. */
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
