package co.welvito.nativeads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;

/**
 * Wraps a Yandex native ad, app-install or content; both expose the same assets. Yandex gives
 * images as bitmaps, not URLs, so the URL getters return null.
 */
public class YandexNativeAd extends NativeAd {

    private NativeAdView view;
    private NativeGenericAd providerAd;
    private MediaView mediaView;

    public YandexNativeAd(Context context, NativeGenericAd ad) {
        super(context);
        this.providerAd = ad;
    }

    private NativeAdAssets getAssets() {
        return providerAd.getAdAssets();
    }

    @Override
    public String getTitle() {
        return getAssets().getTitle();
    }

    @Override
    public String getDescriptionText() {
        return getAssets().getBody();
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public float getIconWidth() {
        // Assumes the ad has an icon; a null icon would throw.
        return getAssets().getIcon().getWidth();
    }

    @Override
    public float getIconHeight() {
        return getAssets().getIcon().getHeight();
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public float getImageWidth() {
        return getAssets().getImage().getWidth();
    }

    @Override
    public float getImageHeight() {
        return getAssets().getImage().getHeight();
    }

    @Override
    public float getStarRaiting() {
        // The rating is optional in Yandex assets.
        Float rating = getAssets().getRating();
        return rating != null ? rating : 0;
    }

    @Override
    public String getCtaText() {
        return getAssets().getCallToAction();
    }

    @Override
    void attachToView(NativeAdView adView) {
        this.view = adView;
        mediaView = new MediaView(context);
        adView.getMediaLayout().addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    void detachFromView() {
        // Does nothing when the ad is not attached, so a second call is harmless.
        if (view != null) {
            if (mediaView != null) {
                view.getMediaLayout().removeView(mediaView);
            }
            view = null;
        }
    }

    @Override
    public String getImpressionTrackingUrl() {
        return null;
    }

    @Override
    public String getClickUrl() {
        return null;
    }
}
