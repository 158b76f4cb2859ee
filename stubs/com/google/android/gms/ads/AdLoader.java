/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

import standin.StandIn;

/**
 * A load delivers one native ad of plain values on the main looper: a content ad when a content
 * listener is set, otherwise an app-install ad.
 */
public final class AdLoader {
    private final String adUnitId;
    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.contentAdListener = builder.contentAdListener;
        this.appInstallAdListener = builder.appInstallAdListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean fails = StandIn.loadFails("admob");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    // Unlike the real SDK, where the ad listener is optional, this stub calls it
                    // unchecked, so a failed load without withAdListener throws.
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                // The framework's own app icon, so the images need no network.
                NativeAd.Image image = new NativeAd.Image(
                        Uri.parse("android.resource://android/" + android.R.drawable.sym_def_app_icon));
                // With both listeners set, this stub always delivers a content ad; the real loader
                // can deliver either format.
                if (contentAdListener != null) {
                    contentAdListener.onContentAdLoaded(new NativeContentAd("AdMob ad",
                            "Ad unit " + adUnitId, "Open", image, Collections.singletonList(image)));
                } else {
                    appInstallAdListener.onAppInstallAdLoaded(new NativeAppInstallAd("AdMob app",
                            "Ad unit " + adUnitId, "Install", image, Collections.singletonList(image)));
                }
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener;
        private AdListener adListener;

        /**
         * The context is ignored here.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentAdListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
