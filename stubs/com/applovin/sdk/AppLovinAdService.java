/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

import standin.StandIn;

/**
 * Every AppLovin load of the stand-ins (banner view, interstitial, incentivized) goes through
 * here: it reports an ad of the requested size, or error 204 (no fill) when the test made
 * "applovin" loads fail.
 */
public class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAd(final AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
        final boolean fails = StandIn.loadFails("applovin");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    listener.failedToReceiveAd(204);
                } else {
                    listener.adReceived(new AppLovinAd() {
                        @Override
                        public AppLovinAdSize getSize() {
                            return adSize;
                        }
                    });
                }
            }
        });
    }
}
