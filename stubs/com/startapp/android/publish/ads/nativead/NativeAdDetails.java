/* Stand-in for the StartApp SDK (not the real library): only the members this project calls. */
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

/**
 * One native ad with fixed placeholder content and no images.
 */
public class NativeAdDetails {

    NativeAdDetails() {
    }

    public String getTitle() {
        return "StartApp stand-in ad";
    }

    public String getDescription() {
        return "Native ad served by the StartApp stand-in";
    }

    public String getImageUrl() {
        return "";
    }

    public String getSecondaryImageUrl() {
        return "";
    }

    public float getRating() {
        return 4.5f;
    }

    /**
     * No network here: nothing is reported.
     */
    public void sendImpression(Context context) {
    }

    /**
     * No store or browser here: nothing is opened.
     */
    public void sendClick(Context context) {
    }
}
