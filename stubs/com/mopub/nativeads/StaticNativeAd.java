/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.nativeads;

import android.view.View;

import standin.StandIn;

/**
 * A static native ad with fixed placeholder assets and no image URLs, so nothing is fetched.
 */
public class StaticNativeAd extends BaseNativeAd {
    private static final String CLICK_DESTINATION_URL = "https://www.mopub.com/";

    private boolean impressionRecorded;

    StaticNativeAd() {
    }

    public String getTitle() {
        return "MoPub stand-in ad";
    }

    public String getText() {
        return "MoPub stand-in native ad";
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getCallToAction() {
        return "Learn More";
    }

    public String getClickDestinationUrl() {
        return CLICK_DESTINATION_URL;
    }

    public void recordImpression(View view) {
        impressionRecorded = true;
    }

    /** Opens the click destination, as the real SDK does. */
    public void handleClick(View view) {
        StandIn.openClickTarget(view.getContext(), CLICK_DESTINATION_URL);
    }
}
