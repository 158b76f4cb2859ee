/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import standin.StandIn;

/**
 * A native ad with fixed placeholder assets. While a view is registered, a click on it reports
 * onAdClicked.
 */
public class NativeAd implements Ad {

    /** An image asset; the stand-in gives only its size. */
    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final String placementId;
    private NativeAdListener adListener;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean fails = StandIn.loadFails("facebook");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    adListener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                } else {
                    // This stub reports only onAdLoaded, never onMediaDownloaded, which the real
                    // SDK sends once the ad's media is cached.
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return "Facebook stand-in advertiser";
    }

    public String getAdBodyText() {
        return "Facebook stand-in native ad";
    }

    public String getAdCallToAction() {
        return "Install Now";
    }

    public Image getAdIcon() {
        return new Image(128, 128);
    }

    public Image getAdCoverImage() {
        return new Image(1200, 627);
    }

    public void registerViewForInteraction(View view, MediaView mediaView) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdClicked(NativeAd.this);
            }
        });
        // Here the impression is logged right after registration, whereas the real SDK logs it
        // once the ad's view is shown on screen.
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adListener.onLoggingImpression(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}
