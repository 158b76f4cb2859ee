/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import standin.StandIn;

/**
 * showAndRender reports adDisplayed (opened), then adHidden (closed).
 */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener adDisplayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    /** The stand-in shows nothing one could click, so no click is ever reported. */
    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
    }

    public void showAndRender(final AppLovinAd ad) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adDisplayListener.adDisplayed(ad);
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adDisplayListener.adHidden(ad);
            }
        });
    }

    /** The stand-in's show has already run its course, so there is nothing left to close. */
    public void dismiss() {
    }
}
