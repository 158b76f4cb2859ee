/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.nativeAds;

import android.content.Context;

import standin.StandIn;

/**
 * A native ad with fixed placeholder assets and no image or tracking URLs, so nothing is fetched.
 */
public class AppLovinNativeAd {
    private static final String CLICK_URL = "https://www.applovin.com/";

    AppLovinNativeAd() {
    }

    public String getTitle() {
        return "AppLovin stand-in ad";
    }

    public String getDescriptionText() {
        return "AppLovin stand-in native ad";
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    /**
     * Fixed here; the real SDK returns the served ad's rating.
     */
    public float getStarRating() {
        return 4.5f;
    }

    public String getCtaText() {
        return "Install";
    }

    public String getClickUrl() {
        return CLICK_URL;
    }

    public String getImpressionTrackingUrl() {
        return null;
    }

    /** Opens the click target, as the real SDK does. */
    public void launchClickTarget(Context context) {
        StandIn.openClickTarget(context, CLICK_URL);
    }
}
