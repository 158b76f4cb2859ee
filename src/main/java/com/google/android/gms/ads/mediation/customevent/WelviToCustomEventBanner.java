/*
 * Serves Google Mobile Ads custom-event banner requests with a WelviTo BannerAdContainer.
 * requestBannerAd builds one BannerListener that forwards clicks and gives the host a single load
 * answer. It then either creates and starts the container on the UI thread right away, or first
 * starts the SDK from the JSON server parameter and creates the container on success. The Activity
 * and container are kept in fields so the lifecycle methods can pause, resume and destroy both
 * WelviTo and the banner.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import co.welvito.adbanner.BannerAdContainer;
import co.welvito.adbanner.BannerListener;
import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;
import co.welvito.interstitialads.WelviToListenerAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner custom event that initializes WelviTo from a JSON server parameter on first use and returns
 * a banner container view.
 */
public class WelviToCustomEventBanner implements CustomEventBanner {

    /**
     * Assigned on the UI thread just before start(), so onBannerLoad hands the host the container
     * that loaded.
     */
    private BannerAdContainer bannerAd;
    /**
     * Null until the first request; the lifecycle methods skip WelviTo while it is null.
     */
    private Activity activity;
    /** Set once the host has its one answer: the first banner or the first failure. */
    private boolean answered;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest request, Bundle bundle) {

        // WelviTo needs an Activity both for initialization and for the lifecycle calls, so other
        // contexts are rejected.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("WelviTo adapter need activity in context parameter");
        }
        activity = (Activity) context;

        WelviTo.setLogging(true);

        final WelviToListenerAdapter listenerAdapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);

        // One listener serves both paths below. The answered flag silences every load or failure
        // event after the first, while clicks always pass through.
        final BannerListener bannerListener = new BannerListener() {
            @Override
            public void onBannerFailedToLoad() {
                if (!answered) {
                    answered = true;
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }

            @Override
            public void onBannerClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onBannerLoad() {
                if (!answered) {
                    answered = true;
                    listener.onAdLoaded(bannerAd);
                }
            }
        };

        // If WelviTo is already initialized or starting, the container is created and started at
        // once, and reported when its first banner arrives.
        if (listenerAdapter.isInitialized()) {
            // Runs through runOnUiThread, so the request may return before the container exists,
            // and bannerAd stays null until then.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    BannerAdContainer adView = createBannerAdContainer(context, bannerListener);
                    bannerAd = adView;
                    adView.start();

                }
            });
        } else {
            String appId = "";
            String modulesString = "";
            int modules = 0;

            // A malformed parameter or a missing key is only logged, which leaves appId empty and
            // the mask 0 while modules is empty.
            try {
                JSONObject object = new JSONObject(serverParameter);
                appId = object.getString("appId");
                modulesString = object.getString("modules");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The mask is built from substring matches; for example, "Banner,Image" gives
            // MASK_IMAGE | MASK_BANNER.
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
            WelviTo.initializeSDK(activity, appId, modules, new WelviToInitializationListener() {
                @Override
                public void onInitializationSuccess(int adTypeMask) {
                    // On success, switches to the UI thread and builds the same container as the
                    // fast path.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            BannerAdContainer adView = createBannerAdContainer(context, bannerListener);
                            bannerAd = adView;
                            adView.start();

                        }
                    });
                }

                @Override
                public void onInitializationFail(int adTypeMask) {
                    // Clears the shared mark so that a later request of any WelviTo format starts
                    // the SDK again.
                    listenerAdapter.resetIsInitialized();
                    listener.onAdFailedToLoad(1);
                }
            });
            // The shared flag is set immediately, before the SDK reports success, so later
            // requests take the fast path while initialization is still running; a failed start
            // clears it.
            listenerAdapter.setIsInitialized();

        }

    }

    @Override
    public void onDestroy() {
        // WelviTo is destroyed before the banner, and each call is skipped while its field is
        // still null.
        if (activity != null) {
            WelviTo.onDestroy(activity);
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onPause() {

        if (activity != null) {
            WelviTo.onPause(activity);
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onResume() {

        if (activity != null) {
            WelviTo.onResume(activity);
        }
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * Attaches the listener before the caller starts the container, so the first load or failure
     * event can reach it.
     */
    private BannerAdContainer createBannerAdContainer(Context context, BannerListener bannerListener) {

        BannerAdContainer adView = new BannerAdContainer(context);
        adView.setBannerListener(bannerListener);

        return adView;
    }
}
