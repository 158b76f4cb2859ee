/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import standin.StandIn;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to start: the stand-in has no SDK state.
    }

    public static void setAppMuted(boolean muted) {
        // The stand-in plays no sound.
    }

    /**
     * Gives a new instance on each call in this stub, unlike the SDK, which returns one shared
     * instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    /**
     * A load reports loaded (or failed) on the main looper; a show reports opened, started, the
     * reward and closed, each posted.
     */
    private static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final boolean fails = StandIn.loadFails("admob");
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (fails) {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    } else {
                        loaded = true;
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            loaded = false;
            final RewardedVideoAdListener listener = this.listener;
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdOpened();
                }
            });
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoStarted();
                }
            });
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewarded(new RewardItem() {
                    });
                }
            });
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdClosed();
                }
            });
        }

        @Override
        public void destroy(Context context) {
            // A destroyed ad reports nothing more.
            listener = null;
            loaded = false;
        }
    }
}
