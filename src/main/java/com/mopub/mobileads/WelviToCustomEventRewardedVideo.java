/*
 * Adapts WelviTo rewarded ads to MoPub's rewarded video flow. checkAndInitializeSdk registers this
 * instance for load events. It returns true when the shared initialized flag is set; otherwise it
 * starts the SDK and returns false. loadWithSdkInitialized and hasVideoAvailable both answer from
 * whether a "reward" ad is ready at that moment. showVideo registers for show events before
 * showing the "reward" ad. The lifecycle listener passes pause, resume and destroy to the SDK, and
 * a completed reward is built from the name and value the SDK reports.
 */
package com.mopub.mobileads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;
import co.welvito.interstitialads.WelviToListenerAdapter;
import co.welvito.interstitialads.SingleListenerAdapterBase;
import co.welvito.interstitialads.rewarded.RewardedAdValues;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

/**
 * The load and show events come from the shared WelviToListenerAdapter; each is forwarded to
 * MoPubRewardedVideoManager under the network id "welvito".
 */
public class WelviToCustomEventRewardedVideo extends CustomEventRewardedVideo
        implements SingleListenerAdapterBase.OnSingleListenerLoadEvents,
                   SingleListenerAdapterBase.OnSingleListenerShowEvents {
    @Override
    protected boolean hasVideoAvailable() { return WelviTo.isAvailableAd("reward"); }

    @Override
    protected void showVideo()
    {
        WelviToListenerAdapter adapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);
        // This instance is registered before the show call, so start, close, click and reward
        // events reach it.
        adapter.show(this);
        WelviTo.showInterstitialAd("reward");
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // A new listener is returned on each call. Only pause, resume and destroy are passed on;
        // every other lifecycle step is empty.
        return new LifecycleListener() {
            @Override
            public void onCreate(@NonNull Activity activity) {

            }

            @Override
            public void onStart(@NonNull Activity activity) {

            }

            @Override
            public void onPause(@NonNull Activity activity) {
                WelviTo.onPause(activity);
            }

            @Override
            public void onResume(@NonNull Activity activity) {
                WelviTo.onResume(activity);
            }

            @Override
            public void onRestart(@NonNull Activity activity) {

            }

            @Override
            public void onStop(@NonNull Activity activity) {

            }

            @Override
            public void onDestroy(@NonNull Activity activity) {
                WelviTo.onDestroy(activity);
            }

            @Override
            public void onBackPressed(@NonNull Activity activity) {

            }
        };
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        final WelviToListenerAdapter adapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);
        // Registration comes before the flag check, so load events reach this instance in both
        // branches.
        adapter.addLoadEventsListener(this);
        WelviTo.setInterstitialListener(adapter);
        WelviTo.setLogging(true);
        if (adapter.isInitialized()) {
            return true;
        }else {
            String applicationKey = serverExtras.get("appId");
            // Module bit mask built from the configured module names
            int flags = 0;
            // Module names are matched as substrings, so "Rewarded" sets MASK_REWARDED. A missing
            // "modules" key throws NullPointerException.
            String modules = serverExtras.get("modules");
            if (modules.contains("Interstitial")) flags |= WelviTo.MASK_INTERSTITIAL;
            if (modules.contains("Image")) flags |= WelviTo.MASK_IMAGE;
            if (modules.contains("Video")) flags |= WelviTo.MASK_VIDEO;
            if (modules.contains("Rewarded")) flags |= WelviTo.MASK_REWARDED;
            if (modules.contains("Banner")) flags |= WelviTo.MASK_BANNER;
            // A failed start is reported and clears the flag, so a later check starts the SDK again.
            WelviTo.initializeSDK(activity, applicationKey, flags, new WelviToInitializationListener() {
                @Override
                public void onInitializationSuccess(int adTypeMask) {
                }

                @Override
                public void onInitializationFail(int adTypeMask) {
                    adapter.resetIsInitialized();
                    // An initialization failure is reported as a load failure under the same
                    // network id, with ADAPTER_CONFIGURATION_ERROR.
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(WelviToCustomEventRewardedVideo.class,
                                                                         "welvito", MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            });
            // Set before initialization finishes, so a later check returns true even while the SDK
            // is still starting.
            adapter.setIsInitialized();
            return false;
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity,
                                          @NonNull Map<String, Object> localExtras,
                                          @NonNull Map<String, String> serverExtras) throws Exception {
        // Answers immediately: success if a "reward" ad is ready, NO_FILL otherwise.
        if (WelviTo.isAvailableAd("reward"))
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(WelviToCustomEventRewardedVideo.class,
                                                                 "welvito");
        else
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(WelviToCustomEventRewardedVideo.class,
                                                                 "welvito", MoPubErrorCode.NO_FILL);
    }

    @Override
    protected void onInvalidate() {}

    @Override
    public void onLoadSuccess() {
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(WelviToCustomEventRewardedVideo.class, "welvito");
    }

    @Override
    public void onLoadFail(String error) {
        // The error text is dropped; every load failure is reported as NO_FILL.
        MoPubRewardedVideoManager
            .onRewardedVideoLoadFailure(WelviToCustomEventRewardedVideo.class, "welvito", MoPubErrorCode.NO_FILL);
    }

    @Override
    public void onStart() {
        MoPubRewardedVideoManager.onRewardedVideoStarted(WelviToCustomEventRewardedVideo.class, "welvito");
    }

    @Override
    public void onClose() {
        MoPubRewardedVideoManager.onRewardedVideoClosed(WelviToCustomEventRewardedVideo.class, "welvito");
    }

    @Override
    public void onClick() {
        MoPubRewardedVideoManager.onRewardedVideoClicked(WelviToCustomEventRewardedVideo.class, "welvito");
    }

    @NonNull
    @Override
    protected String getAdNetworkId() { return "welvito"; }

    @Override
    public void onRewardComplete() {
        // The values are read when the reward completes. The value string must be a decimal
        // integer: "10" gives a reward of 10, while text such as "ten" makes parseInt throw
        // NumberFormatException.
        RewardedAdValues vals = WelviTo.getRewardedAdValues();
        MoPubReward reward = MoPubReward.success(vals.getName(), Integer.parseInt(vals.getValue()));
        MoPubRewardedVideoManager
            .onRewardedVideoCompleted(WelviToCustomEventRewardedVideo.class, "welvito", reward);

    }

    @Override
    public void onShowFailed() {
        // A show failure is reported as a playback error with NO_FILL.
        MoPubRewardedVideoManager
            .onRewardedVideoPlaybackError(WelviToCustomEventRewardedVideo.class, "welvito", MoPubErrorCode.NO_FILL);
    }
}
