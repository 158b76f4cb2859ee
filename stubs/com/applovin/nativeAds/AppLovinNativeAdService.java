/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.nativeAds;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * Reports as many placeholder ads as asked for, or error 204 (no fill) when the test made
 * "applovin" loads fail.
 */
public class AppLovinNativeAdService {
    public AppLovinNativeAdService() {
    }

    public void loadNativeAds(final int count, final AppLovinNativeAdLoadListener listener) {
        final boolean fails = StandIn.loadFails("applovin");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    listener.onNativeAdsFailedToLoad(204);
                    return;
                }
                List<AppLovinNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new AppLovinNativeAd());
                }
                listener.onNativeAdsLoaded(ads);
            }
        });
    }
}
