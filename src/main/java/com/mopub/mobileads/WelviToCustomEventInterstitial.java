/*
 * Loads and shows WelviTo interstitials for MoPub. loadInterstitial stores the MoPub listener,
 * registers this instance for load events on the shared WelviToListenerAdapter, and sets that
 * adapter as the SDK's interstitial listener. If the initialized flag is already set, it resumes
 * the SDK and answers at once from the current availability. Otherwise it starts the SDK and waits
 * for onLoadSuccess or onLoadFail. showInterstitial registers this instance for show events before
 * asking the SDK to show, and each event is forwarded to the stored listener.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;
import co.welvito.interstitialads.WelviToListenerAdapter;
import co.welvito.interstitialads.SingleListenerAdapterBase;

import java.util.Map;

public class WelviToCustomEventInterstitial extends CustomEventInterstitial implements SingleListenerAdapterBase.OnSingleListenerLoadEvents, SingleListenerAdapterBase.OnSingleListenerShowEvents {
    /**
     * Replaced on each load. Every callback below does nothing while it is null.
     */
    CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Both onResume and initializeSDK need the context cast to an Activity.
        if (!(context instanceof Activity))
            throw new IllegalArgumentException("WelviTo adapter need activity in context parameter");

        this.customEventInterstitialListener = customEventInterstitialListener;

        final WelviToListenerAdapter adapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);
        adapter.addLoadEventsListener(this);
        // The SDK's interstitial events go to the shared adapter, where this instance was just
        // registered for load events.
        WelviTo.setInterstitialListener(adapter);
        WelviTo.setLogging(true);
        if (adapter.isInitialized()) {
            // The SDK is resumed with the current activity before it is asked whether an ad is
            // ready.
            WelviTo.onResume((Activity) context);
            // Answers MoPub synchronously: loaded if an "interstitial" ad is ready now,
            // NETWORK_NO_FILL otherwise.
            if (WelviTo.isAvailableAd("interstitial")) {
                customEventInterstitialListener.onInterstitialLoaded();
            } else {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }else {
            String applicationKey = serverExtras.get("appId");
            // Module bit mask built from the configured module names
            int flags = 0;
            // Module names are matched the same way as in the other adapters: "Interstitial,Video"
            // gives MASK_INTERSTITIAL | MASK_VIDEO, and a missing key throws NullPointerException.
            String modules = serverExtras.get("modules");
            if (modules.contains("Interstitial")) flags |= WelviTo.MASK_INTERSTITIAL;
            if (modules.contains("Image")) flags |= WelviTo.MASK_IMAGE;
            if (modules.contains("Video")) flags |= WelviTo.MASK_VIDEO;
            if (modules.contains("Rewarded")) flags |= WelviTo.MASK_REWARDED;
            if (modules.contains("Banner")) flags |= WelviTo.MASK_BANNER;
            // The load result arrives through onLoadSuccess or onLoadFail; the listener reports a
            // failed start and clears the flag, so a later load starts the SDK again.
            WelviTo.initializeSDK((Activity) context, applicationKey, flags, new WelviToInitializationListener() {
                @Override
                public void onInitializationSuccess(int adTypeMask) {
                }

                @Override
                public void onInitializationFail(int adTypeMask) {
                    adapter.resetIsInitialized();
                    customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            });
            // Set as soon as the request is made, so a second load before initialization finishes
            // takes the initialized branch.
            adapter.setIsInitialized();
        }
    }

    @Override
    protected void showInterstitial() {
        WelviToListenerAdapter adapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);
        // This instance is registered for show events before the show call, so onStart, onClose
        // and onClick reach it.
        adapter.show(this);
        // Called without a placement name, unlike the rewarded adapter, which passes "reward".
        WelviTo.showInterstitialAd();
    }

    @Override
    protected void onInvalidate() {}

    @Override
    public void onLoadSuccess() {
        if (customEventInterstitialListener != null)
            customEventInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onLoadFail(String error) {
        // The SDK's error text is not passed on; every load failure becomes NETWORK_NO_FILL.
        if (customEventInterstitialListener != null)
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onStart() {
        if (customEventInterstitialListener != null)
            customEventInterstitialListener.onInterstitialShown();
    }

    @Override
    public void onRewardComplete() {}

    @Override
    public void onClose() {
        if (customEventInterstitialListener != null)
            customEventInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void onClick() {
        if (customEventInterstitialListener != null)
            customEventInterstitialListener.onInterstitialClicked();
    }

    @Override
    public void onShowFailed() {
        // A show failure is reported to MoPub as a failed interstitial with NO_FILL.
        if (customEventInterstitialListener != null)
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
    }
}
