package co.welvito.nativeads;

/**
 * App callback for the end of SDK initialization when native ads were asked for, delivered on the
 * UI thread. Set with WelviTo.setNativeAdsAvailabilityListener.
 */
public interface OnNativeAdsAvailabilityListener {

    /**
     * Settings were received; WelviTo.loadNativeAd can be called.
     */
    void onNativeAdsAvailable();

    /**
     * Settings could not be received; error is the request's error message.
     */
    void onNativeAdsFailedToLoad(String error);
}
