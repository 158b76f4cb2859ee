package co.welvito.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.welvito.logger.AdsATALog;

import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a Yandex native ad, app-install or content; both expose the same assets. Yandex gives
 * images as bitmaps, not URLs, so the URL getters return null. Attached, the ad is bound to a
 * Yandex ad view that holds the layout's children, so the SDK handles its own clicks.
 */
public class YandexNativeAd extends NativeAd {

    /**
     * Non-null only between attachToView and detachFromView; the null check in detach depends on
     * it.
     */
    private NativeAdView view;
    private NativeGenericAd providerAd;
    private MediaView mediaView;
    /**
     * Set only once the children have been moved, so detach knows whether there is anything to
     * move back.
     */
    private FrameLayout yandexAdView;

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
        // Like the icon sizes, this throws when the ad has no image.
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
        // A missing rating reads as 0.
        return rating != null ? rating : 0;
    }

    @Override
    public String getCtaText() {
        return getAssets().getCallToAction();
    }

    @Override
    void attachToView(NativeAdView adView) {
        this.view = adView;
        // A new media view on each attach; detach removes it again, so attaching twice without
        // detaching would leave two.
        mediaView = new MediaView(context);
        // Added before the children move, so it travels with the media layout into the Yandex view.
        adView.getMediaLayout().addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The layout's views must be TextView and ImageView, or these casts throw
        // ClassCastException.
        TextView title = (TextView) adView.getTitleView();
        TextView body = (TextView) adView.getDescriptionTextView();
        ImageView icon = (ImageView) adView.getIconView();
        TextView cta = (TextView) adView.getCtaTextView();
        try {
            // An ad of neither type is not bound, and only the media view is added; the children
            // stay in place.
            if (providerAd instanceof NativeAppInstallAd) {
                NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(context);
                appInstallAdView.setTitleView(title);
                appInstallAdView.setBodyView(body);
                appInstallAdView.setIconView(icon);
                appInstallAdView.setCallToActionView(cta);
                appInstallAdView.setMediaView(mediaView);
                // The children move into the Yandex view before binding, so the registered views
                // already sit inside it when bound.
                wrapChildren(appInstallAdView);
                ((NativeAppInstallAd) providerAd).bindAppInstallAd(appInstallAdView);
            } else if (providerAd instanceof NativeContentAd) {
                NativeContentAdView contentAdView = new NativeContentAdView(context);
                contentAdView.setTitleView(title);
                contentAdView.setBodyView(body);
                contentAdView.setIconView(icon);
                contentAdView.setCallToActionView(cta);
                contentAdView.setMediaView(mediaView);
                wrapChildren(contentAdView);
                ((NativeContentAd) providerAd).bindContentAd(contentAdView);
            }
        } catch (NativeAdException e) {
            // When binding throws, the children have already moved and yandexAdView is set, so
            // detach still restores the layout.
            AdsATALog.i("#YandexNativeAd: bind failed: " + e.getMessage());
        }
    }

    /**
     * Moves the layout's children into the Yandex ad view, which becomes the layout's only child.
     */
    private void wrapChildren(FrameLayout yandexView) {
        moveChildren(view, yandexView);
        view.addView(yandexView);
        yandexAdView = yandexView;
    }

    private static void moveChildren(ViewGroup from, ViewGroup to) {
        // Copied first because removing a child shifts the indexes; removing while looping by
        // index would skip every other child.
        List<View> views = new ArrayList<>();
        for (int i = 0; i < from.getChildCount(); i++) {
            views.add(from.getChildAt(i));
        }
        for (View innerView : views) {
            from.removeView(innerView);
            to.addView(innerView);
        }
    }

    @Override
    void detachFromView() {
        // Does nothing when the ad is not attached, so a second call is harmless.
        if (view != null) {
            if (mediaView != null) {
                view.getMediaLayout().removeView(mediaView);
            }
            // The children go back into the layout in their order and the Yandex view is dropped.
            if (yandexAdView != null) {
                // The Yandex view leaves the layout before its children come back, so the layout
                // ends with just its original children.
                view.removeView(yandexAdView);
                moveChildren(yandexAdView, view);
                yandexAdView = null;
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
