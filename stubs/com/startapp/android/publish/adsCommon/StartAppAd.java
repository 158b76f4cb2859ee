/* Stand-in for the StartApp SDK (not the real library): only the members this project calls. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

import standin.StandIn;

/**
 * Full-screen ad. A load reports a received ad, or a failure when a test made the "startapp" loads
 * fail. The received ad is of type VIDEO in REWARDED_VIDEO mode and NON_VIDEO otherwise. A show of
 * a ready ad reports displayed, then (rewarded video) video completed, then hidden; a show of an ad
 * that is not ready reports not displayed.
 */
public class StartAppAd extends Ad {
    private AdMode mode = AdMode.AUTOMATIC;
    private VideoListener videoListener;
    private boolean ready;

    public StartAppAd(Context context) {
        super(context);
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void loadAd(AdEventListener listener) {
        loadAd(AdMode.AUTOMATIC, new AdPreferences(), listener);
    }

    public void loadAd(AdPreferences preferences, AdEventListener listener) {
        loadAd(AdMode.AUTOMATIC, preferences, listener);
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        loadAd(mode, new AdPreferences(), listener);
    }

    public void loadAd(final AdMode mode, AdPreferences preferences, final AdEventListener listener) {
        this.mode = mode;
        if (StandIn.loadFails("startapp")) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    errorMessage = "No ads (stand-in)";
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            });
        } else {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    errorMessage = null;
                    type = mode == AdMode.REWARDED_VIDEO ? AdType.VIDEO : AdType.NON_VIDEO;
                    ready = true;
                    listener.onReceiveAd(StartAppAd.this);
                }
            });
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Here nothing appears on screen, the adTag is ignored and adClicked is never reported;
     * StartApp shows a full-screen ad and reports it hidden only when the user closes it.
     */
    public boolean showAd(String adTag, final AdDisplayListener listener) {
        if (!ready) {
            notDisplayedReason = AdDisplayListener.NotDisplayedReason.AD_NOT_READY;
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.adNotDisplayed(StartAppAd.this);
                }
            });
            return false;
        }
        ready = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(StartAppAd.this);
            }
        });
        final VideoListener rewardListener = mode == AdMode.REWARDED_VIDEO ? videoListener : null;
        if (rewardListener != null) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    rewardListener.onVideoCompleted();
                }
            });
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.adHidden(StartAppAd.this);
            }
        });
        return true;
    }

    /**
     * Nothing to close: a show here ends by itself.
     */
    public void close() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }
}
