/*
 * Loads a WelviTo banner for MoPub. If the WelviToListenerAdapter's initialized flag is set, a
 * BannerAdContainer is created and started on the UI thread at once. Otherwise the SDK is started
 * with the app id and a module mask from the server extras, and the container is created when
 * initialization succeeds. One BannerListener carries all container events to MoPub. The container
 * and answered fields are shared between loadBanner and that listener, so MoPub gets a single
 * load-or-fail answer while clicks pass through every time.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import co.welvito.adbanner.BannerAdContainer;
import co.welvito.adbanner.BannerListener;
import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;
import co.welvito.interstitialads.WelviToListenerAdapter;

import java.util.Map;

public class WelviToCustomEventBanner extends CustomEventBanner {

    /**
     * Assigned on the UI thread in either branch and handed to MoPub in onBannerLoad; it stays
     * null until that Runnable runs.
     */
    private BannerAdContainer container;
    /** Set once MoPub has its one answer: the first banner or the first failure. */
    private boolean answered;

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        // runOnUiThread and initializeSDK both need an Activity; any other context throws before
        // any state changes.
        if (!(context instanceof Activity))
            throw new IllegalArgumentException("WelviTo adapter need activity in context parameter");

        final Activity activity = (Activity) context;
        WelviTo.setLogging(true);

        // The interstitial and rewarded adapters fetch it the same way; its initialized flag
        // decides whether this load starts the SDK.
        final WelviToListenerAdapter adapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);
        final BannerListener bannerListener = new BannerListener() {
            @Override
            public void onBannerLoad() {
                // Later load or failure events from the same container are dropped. For example, a
                // first onBannerLoad reports the container, and a failure after it is ignored.
                if (!answered) {
                    answered = true;
                    customEventBannerListener.onBannerLoaded(container);
                }
            }

            @Override
            public void onBannerFailedToLoad() {
                if (!answered) {
                    answered = true;
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
                }
            }

            @Override
            public void onBannerClicked() {
                // Clicks are not gated by answered, so each click is reported.
                customEventBannerListener.onBannerClicked();
            }
        };
        if (adapter.isInitialized()) {
            // loadBanner returns before this Runnable runs, so the answer to MoPub always comes
            // later through the listener.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container = createBanner(context, bannerListener);
                    container.start();
                }
            });
        } else {
            String applicationKey = serverExtras.get("appId");
            // Module bit mask built from the configured module names
            int flags = 0;
            // Matching is by substring. "Banner,Video" gives MASK_VIDEO | MASK_BANNER, and
            // "RewardedVideo" sets both MASK_REWARDED and MASK_VIDEO. If the key is absent,
            // contains throws NullPointerException.
            String modules = serverExtras.get("modules");
            if (modules.contains("Interstitial")) flags |= WelviTo.MASK_INTERSTITIAL;
            if (modules.contains("Image")) flags |= WelviTo.MASK_IMAGE;
            if (modules.contains("Video")) flags |= WelviTo.MASK_VIDEO;
            if (modules.contains("Rewarded")) flags |= WelviTo.MASK_REWARDED;
            if (modules.contains("Banner")) flags |= WelviTo.MASK_BANNER;

            WelviTo.initializeSDK(activity, applicationKey, flags, new WelviToInitializationListener() {
                @Override
                public void onInitializationSuccess(int adTypeMask) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The container loads on its own and is handed to MoPub with its
                            // first banner, through onBannerLoad.
                            container = createBanner(context, bannerListener);
                            container.start();
                        }
                    });
                }

                @Override
                public void onInitializationFail(int adTypeMask) {
                    // Clearing the flag first lets the next load start the SDK again. This failure
                    // is reported even if answered is already set.
                    adapter.resetIsInitialized();
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            });

            // The flag is set as soon as the request is made, not on success; a failed
            // initialization clears it, so a later call starts the SDK again.
            adapter.setIsInitialized();
        }
    }

    private BannerAdContainer createBanner(Context context, BannerListener listener) {
        // The listener is attached before the caller calls start, so the first load event cannot
        // be missed.
        BannerAdContainer container = new BannerAdContainer(context);
        container.setBannerListener(listener);
        return container;
    }

    @Override
    protected void onInvalidate() {
    }
}
