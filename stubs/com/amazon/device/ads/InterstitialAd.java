/* Stand-in for the Amazon Mobile Ads SDK (not the real library): only the members this project calls. */
package com.amazon.device.ads;

import android.content.Context;

import standin.StandIn;

/**
 * Full-screen ad. A load reports loaded (with this object as the ad), or failed when a test made
 * the "amazon" loads fail. A show reports only the dismissal: the SDK's listener has no "shown"
 * callback for interstitials (expanded/collapsed belong to rich-media banners).
 */
public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        final AdListener l = listener;
        if (StandIn.loadFails("amazon")) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdFailedToLoad(InterstitialAd.this, new AdError("No ad to show (stand-in)"));
                }
            });
        } else {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    l.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            });
        }
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        final AdListener l = listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                l.onAdDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
