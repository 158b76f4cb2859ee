/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

import android.content.Context;

import standin.StandIn;

/**
 * A show reports the impression (opened), then onRewardedVideoCompleted, then
 * onRewardedVideoClosed.
 */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean fails = StandIn.loadFails("facebook");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    adListener.onError(RewardedVideoAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                } else {
                    loaded = true;
                    adListener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adListener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
        // This stub reports completion on every show, whereas the real SDK reports it only when
        // the user watches the video to its end.
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adListener.onRewardedVideoCompleted();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adListener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}
