/*
 * Wraps one loaded AdMob native ad, either a content ad or an app install ad, behind the NativeAd
 * getters and the attach/detach pair. Each constructor sets only one of the two ad fields. Each
 * getter reads from whichever field is non-null and returns null when neither is set. attachToView
 * moves the children of a NativeAdView into the SDK's matching ad view so the SDK can bind the
 * asset views, and detachFromView moves them back. Attach must come before detach on the same
 * view, because detach relies on the fields that attach stores.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер Nativе объектов AdMob
 */
public class AdMobNativeAd extends NativeAd {

    /**
     * Set by attachToView and read by detachFromView as the layout that children are moved back
     * into.
     */
    private NativeAdView nativeAdView;
    private NativeContentAd contentAd;
    private NativeAppInstallAd appInstallAd;
    /**
     * Created by attachToView for a content ad; a non-null value is what tells detachFromView to
     * unwrap it.
     */
    private NativeContentAdView contentAdView;
    /**
     * Created by attachToView for an app install ad; detachFromView unwraps it and removes its
     * MediaView.
     */
    private NativeAppInstallAdView appInstallAdView;

    public AdMobNativeAd(Context context, NativeContentAd ad) {
        super(context);
        this.contentAd = ad;
    }

    public AdMobNativeAd(Context context, NativeAppInstallAd ad) {
        super(context);
        this.appInstallAd = ad;
    }

    @Override
    public String getTitle() {
        // The content ad is checked first; the headline is a CharSequence, so it is converted to a
        // String.
        if (contentAd != null) {
            return contentAd.getHeadline().toString();
        }
        if (appInstallAd != null) {
            return appInstallAd.getHeadline().toString();
        }
        return null;
    }

    @Override
    public String getDescriptionText() {
        if (contentAd != null) {
            return contentAd.getBody().toString();
        } else if (appInstallAd != null) {
            return appInstallAd.getBody().toString();
        }
        return null;
    }

    @Override
    public String getIconUrl() {
        // A content ad supplies a logo and an app install ad supplies an icon; either may be
        // absent, and then null is returned without dereferencing it.
        if (contentAd != null && contentAd.getLogo() != null) {
            return contentAd.getLogo().getUri().toString();
        } else if (appInstallAd != null && appInstallAd.getIcon() != null) {
            return appInstallAd.getIcon().getUri().toString();
        }
        return null;
    }

    @Override
    public float getIconWidth() {
        // No icon size is supplied by this adapter, so 0 is returned.
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = null;
        if (contentAd != null) {
            images = contentAd.getImages();
        } else if (appInstallAd != null) {
            images = appInstallAd.getImages();
        }

        // Only the first image's URI is returned; a null or empty list yields null.
        if (images != null && images.size() > 0) {
            return images.get(0).getUri().toString();
        }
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
    public float getStarRaiting() {
        return 0;
    }

    @Override
    public String getCtaText() {
        if (contentAd != null) {
            return contentAd.getCallToAction().toString();
        } else if (appInstallAd != null) {
           return appInstallAd.getCallToAction().toString();
        }
        return null;
    }

    @Override
    void attachToView(NativeAdView view) {
        // Kept so detachFromView can move the children back into this same view.
        this.nativeAdView = view;
        if (this.contentAd != null) {
            contentAdView = new NativeContentAdView(context);
            // The wrapper fills the parent's width and wraps its content's height.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentAdView.setLayoutParams(layoutParams);


            // Associate ad assets with the ad view.
            contentAdView.setHeadlineView(view.getTitleView());
            contentAdView.setBodyView(view.getDescriptionTextView());
            contentAdView.setLogoView(view.getIconView());
            // A content ad's image asset is bound to the ImageView inside the media layout,
            // whereas an app install ad gets a new MediaView instead.
            contentAdView.setImageView(view.getMediaLayout().getImageView());
            contentAdView.setCallToActionView(view.getCtaTextView());


            // move view from layout to AdMob content ad view
            List<View> views = new ArrayList<>();
            // The children are copied into a list first, because removing them while indexing over
            // view would shift the indices and skip every other child.
            for (int i = 0; i < view.getChildCount(); i++) {
                views.add(view.getChildAt(i));
            }

            for (int i = 0; i < views.size(); i++) {
                View innerView = views.get(i);

                // A View can have only one parent, so it must leave view before it is added to
                // contentAdView; otherwise addView throws IllegalStateException.
                view.removeView(innerView);
                contentAdView.addView(innerView);
            }

            // Populate the ad view with the ad assets.
            contentAdView.setNativeAd(contentAd);

            // The wrapper is left as the only child of view, so the layout keeps its own views,
            // now nested one level deeper.
            view.addView(contentAdView);
        }

        // This is not an else-if, but only one ad field is ever set, so at most one branch runs.
        if (this.appInstallAd != null) {

            appInstallAdView = new NativeAppInstallAdView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            appInstallAdView.setLayoutParams(layoutParams);


            // Associate ad assets with the ad view.
            appInstallAdView.setHeadlineView(view.getTitleView());
            appInstallAdView.setBodyView(view.getDescriptionTextView());
            appInstallAdView.setIconView(view.getIconView());

            // App install media is drawn in a new MediaView that fills the layout's media
            // container; detachFromView removes it again.
            MediaView mediaView = new MediaView(context);
            appInstallAdView.setMediaView(mediaView);
            this.nativeAdView.getMediaLayout().addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            appInstallAdView.setCallToActionView(view.getCtaTextView());

            // move view from layout to AdMob app install ad view
            List<View> views = new ArrayList<>();
            for (int i = 0; i < view.getChildCount(); i++) {
                views.add(view.getChildAt(i));
            }

            for (int i = 0; i < views.size(); i++) {
                View innerView = views.get(i);

                view.removeView(innerView);
                appInstallAdView.addView(innerView);
            }

            // Populate the ad view with the ad assets.
            appInstallAdView.setNativeAd(appInstallAd);

            view.addView(appInstallAdView);
        }
    }

    @Override
    void detachFromView() {
        // The wrapper's children go back to nativeAdView in their current order, and the empty
        // wrapper is then removed, which restores the layout's original tree.
        if (nativeAdView != null && contentAdView != null) {

            List<View> views = new ArrayList<>();
            for (int i = 0; i < contentAdView.getChildCount(); i++) {
                views.add(contentAdView.getChildAt(i));
            }

            for (int i = 0; i < views.size(); i++) {
                View innerView = views.get(i);

                contentAdView.removeView(innerView);
                nativeAdView.addView(innerView);
            }
            nativeAdView.removeView(contentAdView);
        }
        if (nativeAdView != null && appInstallAdView != null) {

            // The MediaView added by attachToView is removed first, so the media container is left
            // as it was before attaching.
            nativeAdView.getMediaLayout().removeView(appInstallAdView.getMediaView());
            // move views from AdMob app install ad view back to layout
            List<View> views = new ArrayList<>();
            for (int i = 0; i < appInstallAdView.getChildCount(); i++) {
                views.add(appInstallAdView.getChildAt(i));
            }

            for (int i = 0; i < views.size(); i++) {
                View innerView = views.get(i);

                appInstallAdView.removeView(innerView);
                nativeAdView.addView(innerView);
            }

            nativeAdView.removeView(appInstallAdView);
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
