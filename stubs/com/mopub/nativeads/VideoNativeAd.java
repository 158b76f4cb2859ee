/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.nativeads;

/**
 * A video native ad. The stand-in MoPubNative only serves static ads.
 */
public abstract class VideoNativeAd extends BaseNativeAd {
    public abstract String getTitle();

    public abstract String getText();

    public abstract String getIconImageUrl();

    public abstract String getMainImageUrl();

    public abstract String getCallToAction();

    public abstract String getClickDestinationUrl();
}
