package co.welvito.nativeads;

import android.content.Context;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;

/**
 * Wraps one StartApp native ad. StartApp gives no sizes, call to action or tracking URLs, so those
 * getters return 0 or null; impressions and clicks go through the SDK's own send calls.
 */
public class StartAppNativeAd extends NativeAd {

    private NativeAdDetails providerAd;

    public StartAppNativeAd(Context context, NativeAdDetails providerAd) {
        super(context);
        this.providerAd = providerAd;
    }

    @Override
    public String getTitle() {
        return providerAd.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return providerAd.getDescription();
    }

    /**
     * The secondary image is the small one, so it fills the icon slot.
     */
    @Override
    public String getIconUrl() {
        return providerAd.getSecondaryImageUrl();
    }

    @Override
    public float getIconWidth() {
        // 0 stands for an unknown size; StartApp reports none for icons or images.
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return providerAd.getImageUrl();
    }

    @Override
    public float getImageWidth() {
        return 0;
    }

    @Override
    public float getImageHeight() {
        return 0;
    }

    @Override
    public float getStarRaiting() {
        return providerAd.getRating();
    }

    @Override
    public String getCtaText() {
        // Views must cope with a null call to action for StartApp ads.
        return null;
    }

    @Override
    public String getImpressionTrackingUrl() {
        return null;
    }

    @Override
    public String getClickUrl() {
        return null;
    }

    /**
     * StartApp does not register views; impressions and clicks are sent by the calls below.
     */
    @Override
    void attachToView(NativeAdView view) {
    }

    @Override
    void detachFromView() {
    }

    @Override
    void trackImpression() {
        // Uses the context field held by NativeAd, so counting an impression needs no attached
        // view.
        providerAd.sendImpression(context);
    }

    /**
     * StartApp opens the target itself; the base handling then reports the click.
     */
    @Override
    void displayAndHandleClick(Context context) {
        // StartApp's click goes out before the base call, so it is sent even if the base handling
        // throws.
        providerAd.sendClick(context);
        super.displayAndHandleClick(context);
    }
}
