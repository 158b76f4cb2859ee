/*
 * Adapts a MoPub native ad to the library's NativeAd interface. Each text or URL getter checks
 * whether the underlying base ad is a StaticNativeAd or a VideoNativeAd, reads the matching field,
 * and returns null for any other kind. The size and rating getters return 0. attachToView must run
 * before trackImpression or click handling can reach MoPub, because both use the stored view. A
 * video ad also needs setMediaLayout called beforehand, so there is a media container to place.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.VideoNativeAd;

public class MoPubNativeAd extends NativeAd {

    /**
     * The MoPub ad whose base ad type decides which branch each getter takes.
     */
    private com.mopub.nativeads.NativeAd nativeAd;
    /**
     * Set by attachToView and cleared by detachFromView; impression and click reporting to MoPub
     * are skipped while it is null.
     */
    private NativeAdView nativeAdView;
    /**
     * The container the provider built for video rendering; it is moved into the ad view's media
     * slot on attach and taken out again on detach.
     */
    private FrameLayout mediaLayout;

    public MoPubNativeAd(final Context context, com.mopub.nativeads.NativeAd nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
    }

    public void setMediaLayout(FrameLayout mediaLayout) {
        this.mediaLayout = mediaLayout;
    }

    @Override
    public String getTitle() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd)
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getTitle();
        else if (nativeAd.getBaseNativeAd() instanceof VideoNativeAd)
            return ((VideoNativeAd) nativeAd.getBaseNativeAd()).getTitle();
        else
            return null;
    }

    @Override
    public String getDescriptionText() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd)
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getText();
        else if (nativeAd.getBaseNativeAd() instanceof VideoNativeAd)
            return ((VideoNativeAd) nativeAd.getBaseNativeAd()).getText();
        else
            return null;
    }

    @Override
    public String getIconUrl() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd)
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getIconImageUrl();
        else if (nativeAd.getBaseNativeAd() instanceof VideoNativeAd)
            return ((VideoNativeAd) nativeAd.getBaseNativeAd()).getIconImageUrl();
        else
            return null;
    }

    /**
     * Always 0 here, like the image size and star rating getters.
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
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd)
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getMainImageUrl();
        else if (nativeAd.getBaseNativeAd() instanceof VideoNativeAd)
            return ((VideoNativeAd) nativeAd.getBaseNativeAd()).getMainImageUrl();
        else
            return null;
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
    public String getCtaText() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd)
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getCallToAction();
        else if (nativeAd.getBaseNativeAd() instanceof VideoNativeAd)
            return ((VideoNativeAd) nativeAd.getBaseNativeAd()).getCallToAction();
        else
            return null;
    }

    @Override
    public float getStarRaiting() {
        return 0;
    }

    @Override
    public String getClickUrl() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd)
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getClickDestinationUrl();
        else if (nativeAd.getBaseNativeAd() instanceof VideoNativeAd)
            return ((VideoNativeAd) nativeAd.getBaseNativeAd()).getClickDestinationUrl();
        else
            return null;
    }

    @Override
    public boolean isVideo() {
        // Only video base ads count, and this result also decides whether attach and detach touch
        // the media layout.
        return nativeAd.getBaseNativeAd() instanceof VideoNativeAd;
    }

    @Override
    public String getImpressionTrackingUrl() {
        return null;
    }

    @Override
    void trackImpression() {
        // Only static ads record an impression here, and only while attached; video ads and
        // unattached ads do nothing.
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            if (nativeAdView != null)
                ((StaticNativeAd) nativeAd.getBaseNativeAd()).recordImpression(nativeAdView);
        }
    }

    @Override
    void displayAndHandleClick(Context context) {
        if  (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            if (nativeAdView != null)
                ((StaticNativeAd) nativeAd.getBaseNativeAd()).handleClick(nativeAdView);
        }
        // The base class handling runs for every kind of ad, after MoPub's own click handling for
        // an attached static ad.
        super.displayAndHandleClick(context);
    }

    @Override
    void attachToView(NativeAdView view) {
        nativeAdView = view;
        if  (isVideo()) {
            // The shared container fills the view's media slot; an Android view can have only one
            // parent, so the ad must be detached from one view before it is attached to another.
            nativeAdView.getMediaLayout().addView(mediaLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    void detachFromView() {
        // For a video ad this reads nativeAdView, so attachToView must have run first.
        if  (isVideo()) {
            nativeAdView.getMediaLayout().removeView(mediaLayout);
        }
        nativeAdView = null;
    }
}
