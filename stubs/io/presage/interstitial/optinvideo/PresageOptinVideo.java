/* Stand-in for the Ogury (Presage) SDK (not the real library): only the members this project calls. */
package io.presage.interstitial.optinvideo;

import android.content.Context;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;

import standin.StandIn;

/**
 * A load reports available, then loaded (or not loaded when the test says so); a show uses the
 * video up, reporting displayed, the reward, then closed.
 */
public class PresageOptinVideo {
    private final Context context;
    private final AdConfig adConfig;
    private PresageOptinVideoCallback callback;
    private boolean loaded;

    public PresageOptinVideo(Context context, AdConfig adConfig) {
        this.context = context;
        this.adConfig = adConfig;
    }

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Here adConfig goes unused and neither onAdNotAvailable nor onAdError fires; Ogury's SDK
     * requests an ad for its unit.
     */
    public void load() {
        final PresageOptinVideoCallback loadCallback = callback;
        if (StandIn.loadFails("ogury")) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    loadCallback.onAdNotLoaded();
                }
            });
            return;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdAvailable();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                loadCallback.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        final PresageOptinVideoCallback showCallback = callback;
        loaded = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                showCallback.onAdDisplayed();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                showCallback.onAdRewarded(new RewardItem());
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                showCallback.onAdClosed();
            }
        });
    }
}
