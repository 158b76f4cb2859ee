/*
 * Serves Google Mobile Ads custom-event interstitial requests with the WelviTo SDK.
 * requestInterstitialAd stores the host listener and registers this object for load events on the
 * shared WelviToListenerAdapter. It then either resumes an SDK already marked started and answers
 * at once, or parses the JSON server parameter and starts the SDK. showInterstitial registers for
 * show events and shows the ad, and SDK events then flow through the listener methods below to the
 * stored host listener. The lifecycle methods pass the stored Activity to WelviTo and do nothing
 * before the first request.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;
import co.welvito.interstitialads.WelviToListenerAdapter;
import co.welvito.interstitialads.SingleListenerAdapterBase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interstitial custom event that drives WelviTo through the shared listener adapter and maps its
 * events onto the mediation interstitial listener.
 */
public class AdMobCustomEventInterstitial implements SingleListenerAdapterBase.OnSingleListenerLoadEvents,
        SingleListenerAdapterBase.OnSingleListenerShowEvents, CustomEventInterstitial {

    /**
     * Set only by requestInterstitialAd after the Activity check, which is what lets the lifecycle
     * methods cast it.
     */
    private Context context;

    private CustomEventInterstitialListener listener;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {

        // A non-Activity context throws instead of reporting a load failure.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("WelviTo adapter need activity in context parameter");
        }

        this.context = context;
        this.listener = listener;
        final WelviToListenerAdapter listenerAdapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);
        listenerAdapter.addLoadEventsListener(this);
        WelviTo.setInterstitialListener(listenerAdapter);

        WelviTo.setLogging(true);

        // For an already-started SDK, resumes with this Activity and answers from whether an
        // "interstitial" ad is ready now.
        if (listenerAdapter.isInitialized()) {
            WelviTo.onResume((Activity) context);
            if (WelviTo.isAvailableAd("interstitial")) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        } else {
            String appId = "";
            String modulesString = "";
            int modules = 0;

            // A malformed parameter or a missing key is only logged: appId stays empty and, while
            // modules is still empty, the mask stays 0.
            try {
                JSONObject object = new JSONObject(serverParameter);
                appId = object.getString("appId");
                modulesString = object.getString("modules");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Modules are matched by substring, so "Interstitial,Video" yields MASK_INTERSTITIAL |
            // MASK_VIDEO. Plain assignment in this first check acts like OR because modules is
            // still 0.
            if (modulesString.contains("Interstitial")) {
                modules = WelviTo.MASK_INTERSTITIAL;
            }
            if (modulesString.contains("Image")) {
                modules = modules | WelviTo.MASK_IMAGE;
            }
            if (modulesString.contains("Video")) {
                modules = modules | WelviTo.MASK_VIDEO;
            }
            if (modulesString.contains("Rewarded")) {
                modules = modules | WelviTo.MASK_REWARDED;
            }
            if (modulesString.contains("Banner")) {
                modules = modules | WelviTo.MASK_BANNER;
            }
            WelviTo.initializeSDK((Activity) context, appId, modules, new WelviToInitializationListener() {
                @Override
                public void onInitializationSuccess(int adTypeMask) {
                }

                @Override
                public void onInitializationFail(int adTypeMask) {
                    listenerAdapter.resetIsInitialized();
                    // The failure goes to the listener captured for this request, with code 1.
                    listener.onAdFailedToLoad(1);
                }
            });
            // Marks the shared adapter initialized right after starting the SDK; the outcome
            // arrives later through onLoadSuccess or onLoadFail. A failed start clears the mark, so
            // a later request starts the SDK again.
            listenerAdapter.setIsInitialized();
        }
    }

    @Override
    public void showInterstitial() {
        // Registers this object for show events on the shared adapter before asking WelviTo to
        // show, so the show callbacks below reach the current listener.
        WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class).show(this);

        WelviTo.showInterstitialAd();
    }

    @Override
    public void onDestroy() {
        if (context != null) {
            WelviTo.onDestroy((Activity) context);
        }
    }

    @Override
    public void onPause() {
        if (context != null) {
            WelviTo.onPause((Activity) context);
        }
    }

    @Override
    public void onResume() {
        if (context != null) {
            WelviTo.onResume((Activity) context);
        }
    }

    /**
     * Load results from the shared adapter are forwarded only after a request has stored a
     * listener.
     */
    @Override
    public void onLoadSuccess() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void onLoadFail(String errorMessage) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }


    @Override
    public void onStart() {
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onClose() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * A show failure is reported through the host's load-failure callback with code 3.
     */
    @Override
    public void onShowFailed() {
        if (listener != null) {
            listener.onAdFailedToLoad(3);
        }
    }

    @Override
    public void onRewardComplete() {
        // not rewarded
    }
}
