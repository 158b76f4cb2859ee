/* Stand-in for the Smaato SOMA SDK (not the real library): only the members this project calls. */
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

import standin.StandIn;

/**
 * A load reports ready to show, or failed when a test made the "smaato" loads fail. A show of a
 * ready video reports will show and started, then completed (the reward), then will close.
 */
public class RewardedVideo {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private RewardedVideoListener listener;
    private boolean ready;

    public RewardedVideo(Context context) {
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void asyncLoadNewBanner() {
        final RewardedVideoListener l = listener;
        if (StandIn.loadFails("smaato")) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    l.onFailedToLoadAd();
                }
            });
        } else {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    l.onReadyToShow();
                }
            });
        }
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        final RewardedVideoListener l = listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                l.onWillShow();
                l.onRewardedVideoStarted();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedVideoCompleted();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                l.onWillClose();
            }
        });
    }
}
