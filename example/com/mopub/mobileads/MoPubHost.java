/*
 * The example's MoPub SDK part (not a test): what the MoPub SDK does with this SDK's custom event
 * interstitial, from the package whose protected members it calls.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lives in com.mopub.mobileads so it can reach the adapter's protected loadInterstitial and
 * showInterstitial.
 */
public final class MoPubHost {

    /** Loads the interstitial, shows it once loaded; returns the events as they arrive. */
    public static List<String> loadAndShow(Context context, String appId) {
        final List<String> heard = new ArrayList<>();
        final WelviToCustomEventInterstitial adapter = new WelviToCustomEventInterstitial();
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("appId", appId);
        serverExtras.put("modules", "Interstitial");
        adapter.loadInterstitial(context, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                // Shows on the first load only. The event is recorded after the check.
                if (!heard.contains("loaded")) {
                    adapter.showInterstitial();
                }
                heard("loaded");
            }
            public void onInterstitialFailed(MoPubErrorCode errorCode) { heard("failed"); }
            public void onInterstitialShown() { heard("shown"); }
            public void onInterstitialDismissed() { heard("dismissed"); }
            public void onInterstitialClicked() { heard("clicked"); }

            private void heard(String event) {
                heard.add(event);
                System.out.println("[example] MoPub heard: " + event);
            }
        }, new HashMap<String, Object>(), serverExtras);
        // Returned at once and filled by later callbacks, so callers must poll it.
        return heard;
    }
}
