/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

import standin.StandIn;

/**
 * A show reports adDisplayed and videoPlaybackBegan (opened), then userRewardVerified and a fully
 * watched videoPlaybackEnded (the reward), then adHidden (closed).
 */
public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(AppLovinSdk.getInstance(context));
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener videoPlaybackListener,
                     final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adDisplayed(shown);
                videoPlaybackListener.videoPlaybackBegan(shown);
            }
        });
        // In this stub the reward is always verified with an empty response map and a 100 percent,
        // fully watched playback, whereas the real SDK reports these from the actual viewing and
        // server validation.
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                rewardListener.userRewardVerified(shown, Collections.<String, String>emptyMap());
                videoPlaybackListener.videoPlaybackEnded(shown, 100, true);
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                displayListener.adHidden(shown);
            }
        });
    }

    /** The stand-in's show has already run its course, so there is nothing left to close. */
    public void dismiss() {
    }
}
