/*
 * Adapts a myTarget native ad to the library's NativeAd interface by reading every text, image,
 * size and rating value from the ad's banner. attachToView places a new MediaAdView in the view's
 * media slot, loads the banner image into it and registers the whole view with myTarget.
 * detachFromView removes that media view and unregisters the ad. The click URL and the impression
 * tracking URL are always null.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.my.target.nativeads.views.MediaAdView;

import java.util.ArrayList;
import java.util.List;

public final class MyTargetNativeAd extends NativeAd {
    private com.my.target.nativeads.NativeAd providerAd;
    private NativeAdView view;
    private MediaAdView mediaAdView;

    protected MyTargetNativeAd(Context context, com.my.target.nativeads.NativeAd providerAd) {
        super(context);
        this.providerAd = providerAd;
    }

    @Override
    public String getTitle() {
        // Like every banner getter here, this reads the banner anew on each call and expects it to
        // be present.
        return providerAd.getBanner().getTitle();
    }

    @Override
    public String getDescriptionText() {
        return providerAd.getBanner().getDescription();
    }

    @Override
    public String getIconUrl() {
        return providerAd.getBanner().getIcon().getUrl();
    }

    @Override
    public float getIconWidth() {
        return providerAd.getBanner().getIcon().getWidth();
    }

    @Override
    public float getIconHeight() {
        return providerAd.getBanner().getIcon().getHeight();
    }

    @Override
    public String getImageUrl() {
        return providerAd.getBanner().getImage().getUrl();
    }

    @Override
    public float getImageWidth() {
        return providerAd.getBanner().getImage().getWidth();
    }

    @Override
    public float getImageHeight() {
        return providerAd.getBanner().getImage().getHeight();
    }

    @Override
    public String getCtaText() {
        return providerAd.getBanner().getCtaText();
    }

    @Override
    public float getStarRaiting() {
        return providerAd.getBanner().getRating();
    }

    @Override
    public String getClickUrl() {
        return null;
    }

    @Override
    public void attachToView(NativeAdView view) {
        this.view = view;
        mediaAdView = new MediaAdView(context);
        view.getMediaLayout().addView(mediaAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The banner's main image is loaded into the media view through the SDK's static helper.
        com.my.target.nativeads.NativeAd.loadImageToView(providerAd.getBanner().getImage(), mediaAdView.getImageView());

        // The ad view itself is the only view registered as clickable.
        List<View> views = new ArrayList<>();
        views.add(view);

        providerAd.registerView(this.view, views);
    }

    @Override
    public void detachFromView() {
        // Does nothing when the ad is not attached, so a repeated detach leaves no side effects.
        if(view != null) {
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
}
