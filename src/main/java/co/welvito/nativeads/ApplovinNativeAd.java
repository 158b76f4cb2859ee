package co.welvito.nativeads;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;

/**
 * Адаптер базового класса для провайдера AppLovin NativeAd.
 */
public class ApplovinNativeAd extends NativeAd {

    private AppLovinNativeAd nativeAd;

    public ApplovinNativeAd(Context context, AppLovinNativeAd nativeAd) {
        super(context);
        // nativeAd must not be null, because every getter dereferences it.
        this.nativeAd = nativeAd;
    }

    @Override
    public String getTitle() {
        // Getters read the wrapped AppLovin ad on every call; nothing is cached.
        return nativeAd.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return nativeAd.getDescriptionText();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getIconUrl();
    }

    /**
     * AppLovin gives no image sizes; 0 is returned for them.
     */
    @Override
    public float getIconWidth() {
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getImageUrl();
    }

    @Override
    public float getImageWidth() {
        // 0 as for the icon, so no aspect ratio can be worked out from these sizes.
        return 0;
    }

    @Override
    public float getImageHeight() {
        return 0;
    }

    @Override
    public float getStarRaiting() {
        return nativeAd.getStarRating();
    }

    @Override
    public String getCtaText() {
        return nativeAd.getCtaText();
    }

    /**
     * The base trackImpression fires this URL.
     */
    @Override
    public String getImpressionTrackingUrl() {
        return nativeAd.getImpressionTrackingUrl();
    }

    @Override
    public String getClickUrl() {
        return nativeAd.getClickUrl();
    }

    /**
     * AppLovin registers no view: the app renders the assets itself, so there is nothing to attach.
     */
    @Override
    void attachToView(NativeAdView view) {
    }

    @Override
    void detachFromView() {
    }

    /**
     * AppLovin has no click handling of its own, so the click target is opened here; the base
     * then reports the click.
     */
    @Override
    void displayAndHandleClick(Context context) {
        nativeAd.launchClickTarget(context);
        // Runs after the target is launched, so the click is reported once the launch call has
        // returned.
        super.displayAndHandleClick(context);
    }
}
