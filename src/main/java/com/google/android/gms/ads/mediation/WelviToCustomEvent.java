/*
 * Adapts the WelviTo SDK to the Google Mobile Ads rewarded mediation interface, with one instance
 * acting as both the adapter and the loaded ad. initialize builds an app id and a module mask from
 * the mediation configurations, registers this object with the shared WelviToListenerAdapter, and
 * either resumes an SDK that is already marked started or starts it. loadRewardedAd and showAd
 * each ask WelviTo whether a "reward" ad is ready. SDK events come back through the load and show
 * listener methods, which forward to rewardedCallback. That field is set only when a load
 * succeeds, and every show event is dropped while it is null.
 */
package com.google.android.gms.ads.mediation;

import android.app.Activity;
import android.content.Context;

import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;
import co.welvito.interstitialads.WelviToListenerAdapter;
import co.welvito.interstitialads.SingleListenerAdapterBase;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

/**
 * Rewarded-ad mediation adapter that bridges WelviTo SDK callbacks into the Google Mobile Ads
 * rewarded callbacks; one instance serves as both the adapter and the loaded ad.
 */
public class WelviToCustomEvent extends Adapter implements
        WelviToInitializationListener,
        SingleListenerAdapterBase.OnSingleListenerLoadEvents,
        SingleListenerAdapterBase.OnSingleListenerShowEvents ,
        MediationRewardedAd {

    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    /**
     * Callback the host returns on a successful load; every show-phase event is forwarded to it.
     */
    private MediationRewardedAdCallback rewardedCallback;
    /**
     * Kept by initialize so that the asynchronous onInitializationSuccess and onInitializationFail
     * can answer the host later.
     */
    private InitializationCompleteCallback initCallback;


    @Override
    public VersionInfo getVersionInfo() {
        // The adapter reports the same version as the SDK it wraps.
        return getSDKVersionInfo();
    }

    @Override
    public VersionInfo getSDKVersionInfo() {

        String[] parts = WelviTo.VERSION.split("\\.");

        int major = Integer.parseInt(parts[0]);
        int minor = Integer.parseInt(parts[1]);
        int micro = Integer.parseInt(parts[2]) * 100 + (parts.length > 3 ? Integer.parseInt(parts[3]) : 0);

        return new VersionInfo(major, minor, micro);

    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations) {
        // The WelviTo calls below take an Activity, so any other context fails initialization here.
        if (!(context instanceof Activity)) {
            initializationCompleteCallback.onInitializationFailed("WelviTo SDK requires an Activity context to initialize");
            return;
        }

        String appId = "";
        int modules = 0;

        // Each configuration with one of these four formats adds its module bit to the mask, and
        // appId keeps the value from the last such configuration. Other formats add nothing, and
        // an empty list leaves appId empty.
        for (MediationConfiguration configuration : mediationConfigurations) {
            if (configuration.getFormat() == AdFormat.BANNER) {
                appId = configuration.getServerParameters().getString("appId");
                modules |= WelviTo.MASK_BANNER;
            }
            if (configuration.getFormat() == AdFormat.INTERSTITIAL) {
                appId = configuration.getServerParameters().getString("appId");
                modules |= WelviTo.MASK_INTERSTITIAL;
            }
            if (configuration.getFormat() == AdFormat.NATIVE) {
                appId = configuration.getServerParameters().getString("appId");
                modules |= WelviTo.MASK_NATIVE;
            }
            if (configuration.getFormat() == AdFormat.REWARDED) {
                appId = configuration.getServerParameters().getString("appId");
                modules |= WelviTo.MASK_REWARDED;
            }
        }
        // A configuration without the key gives a null appId.
        if (appId == null || appId.isEmpty()) {
            initializationCompleteCallback.onInitializationFailed("WelviTo SDK requires appId");
            return;
        }

        // Stored only after validation passes, because the branches below answer through it.
        initCallback = initializationCompleteCallback;
        // Registers this object for load events on the shared adapter before the SDK is resumed or
        // started.
        WelviToListenerAdapter listenerAdapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);
        listenerAdapter.addLoadEventsListener(this);
        WelviTo.setInterstitialListener(listenerAdapter);
        // If the shared adapter is already marked initialized, the SDK is only resumed and the
        // answer comes at once from whether a "reward" ad is ready. Otherwise the SDK is started
        // and the answer arrives through onInitializationSuccess or onInitializationFail.
        if (listenerAdapter.isInitialized()) {
            WelviTo.onResume((Activity) context);
            if (WelviTo.isAvailableAd("reward")) {
                initCallback.onInitializationSucceeded();
            } else {
                initCallback.onInitializationFailed("No fill.");
            }
        } else {
            WelviTo.initializeSDK((Activity) context, appId, modules, this);
            // Marked right after the start call rather than on success, so a second initialize
            // during startup takes the resume path.
            listenerAdapter.setIsInitialized();
        }
    }


    @Override
    public void onInitializationSuccess(int adTypeMask) {
        initCallback.onInitializationSucceeded();
    }

    @Override
    public void onInitializationFail(int adTypeMask) {
        // Clearing the shared mark makes the next request of any WelviTo format start the SDK
        // again instead of resuming it.
        WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class).resetIsInitialized();
        initCallback.onInitializationFailed("WelviTo SDK initialization failed");
    }



    /**
     * The request is answered at once either way, so no callback is kept for a later onLoadSuccess
     * or onLoadFail to answer it again.
     */
    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        loadCallback = null;
        if (WelviTo.isAvailableAd("reward")) {
            // Keeps the callback the host hands back, which the show events below need.
            rewardedCallback = mediationAdLoadCallback.onSuccess(this);
        } else {
            mediationAdLoadCallback.onFailure("No fill.");
        }
    }

    @Override
    public void showAd(Context context) {
        // This object is registered for show events before the ad is shown, so onStart, onClose
        // and the rest reach it. With no ready ad and no stored callback, the request gets no
        // answer.
        if (WelviTo.isAvailableAd("reward")) {
            WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class).show(this);
            WelviTo.showInterstitialAd("reward");
        } else if (rewardedCallback != null) {
            rewardedCallback.onAdFailedToShow("Ad is unavailable to show.");
        }
    }

    @Override
    public void onLoadSuccess() {
        // Ignored while no load request is waiting for an answer.
        if (loadCallback != null) {
            rewardedCallback = loadCallback.onSuccess(this);
        }
    }

    @Override
    public void onLoadFail(String error) {
        if (loadCallback != null) {
            loadCallback.onFailure("No fill.");
        }
    }


    @Override
    public void onStart() {
        if (rewardedCallback != null) {
            rewardedCallback.onAdOpened();
            // Opening, video start and impression are all reported together when WelviTo signals
            // the start.
            rewardedCallback.onVideoStart();
            rewardedCallback.reportAdImpression();
        }
    }

    @Override
    public void onClose() {
        if (rewardedCallback != null) {
            rewardedCallback.onAdClosed();
        }
    }

    @Override
    public void onClick() {
        if (rewardedCallback != null) {
            rewardedCallback.reportAdClicked();
        }
    }

    @Override
    public void onRewardComplete() {
        if (rewardedCallback != null) {
            // The reward item carries a fixed type and amount, so the host learns only that the
            // reward was earned.
            RewardItem item = new RewardItem() {
                @Override
                public String getType() {
                    return "";
                }

                @Override
                public int getAmount() {
                    return 0;
                }
            };
            rewardedCallback.onUserEarnedReward(item);
        }
    }

    @Override
    public void onShowFailed() {
        if (rewardedCallback != null) {
            rewardedCallback.onAdFailedToShow("No fill.");
        }
    }

}
