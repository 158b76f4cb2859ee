/*
 * Wraps a Facebook native ad. Text and image sizes come straight from the provider ad, and no URLs
 * are supplied. attachToView adds a MediaView to the layout's media container and registers the
 * layout for interaction. detachFromView undoes both and clears the stored view, so calling it a
 * second time does nothing.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.MediaView;

/**
 * Адаптер базового класса для провайдера Facebook NativeAd.
 */
public class FacebookNativeAd extends NativeAd {

    private NativeAdView view;
    private com.facebook.ads.NativeAd providerAd;
    /**
     * The MediaView created by attachToView, kept so that detachFromView removes the same
     * instance.
     */
    private MediaView mediaAdView;

    public FacebookNativeAd(Context context, com.facebook.ads.NativeAd ad) {
        super(context);
        this.providerAd = ad;
    }

    @Override
    public String getTitle() {
        return providerAd.getAdvertiserName();
    }

    @Override
    public String getDescriptionText() {
        return providerAd.getAdBodyText();
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public float getIconWidth() {
        return providerAd.getAdIcon().getWidth();
    }

    @Override
    public float getIconHeight() {
        return providerAd.getAdIcon().getHeight();
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public float getImageWidth() {
        return providerAd.getAdCoverImage().getWidth();
    }

    @Override
    public float getImageHeight() {
        return providerAd.getAdCoverImage().getHeight();
    }

    @Override
    public float getStarRaiting() {
        return 0;
    }

    @Override
    public String getCtaText() {
        return providerAd.getAdCallToAction();
    }

    @Override
    void attachToView(NativeAdView adView) {
        this.view = adView;
        mediaAdView = new MediaView(context);
        // The media view fills the media container in both dimensions.
        adView.getMediaLayout().addView(mediaAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The whole adView is passed as the interaction view, together with the media view.
        providerAd.registerViewForInteraction(adView, mediaAdView);

    }

    @Override
    void detachFromView() {
        // view is reset to null at the end, so a repeated call, or a call before attaching, does
        // nothing.
        if (view != null) {
            if (mediaAdView != null) {
                view.getMediaLayout().removeView(mediaAdView);
            }
            providerAd.unregisterView();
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
