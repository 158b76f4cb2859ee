/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

import standin.StandIn;

/**
 * A filled ad for one zone. It shows once: after show or destroy it counts as expired.
 */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /**
     * Reports opened, then the reward (when a reward listener is set), then closed.
     */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        final AdColonyInterstitial ad = this;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(ad);
            }
        });
        final AdColonyRewardListener rewardListener = AdColony.getRewardListener();
        if (rewardListener != null) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    // The reward is always reported as a success here, while the real SDK reports
                    // whether the view earned it.
                    rewardListener.onReward(new AdColonyReward(true));
                }
            });
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed(ad);
            }
        });
        return true;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Nothing to cancel: a show here runs to its end by itself.
     */
    public boolean cancel() {
        return false;
    }

    public boolean destroy() {
        expired = true;
        return true;
    }
}
