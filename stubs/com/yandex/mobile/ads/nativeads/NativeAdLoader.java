/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

import standin.StandIn;

/**
 * A load answers with one app-install ad whose texts and click target name the block id (or fails
 * with code 4, no fill, when the test says so).
 */
public class NativeAdLoader {
    private final Context context;
    private final NativeAdLoaderConfiguration configuration;
    private OnLoadListener listener;

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final OnLoadListener loadListener = listener;
        final String blockId = configuration.blockId;
        final boolean fails = StandIn.loadFails("yandex");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    loadListener.onAdFailedToLoad(new AdRequestError(4, "stand-in: no fill for block " + blockId));
                    return;
                }
                final NativeAdAssets assets = new NativeAdAssets("Yandex stand-in ad " + blockId,
                        "Stand-in native ad for block " + blockId, "Install", 4.5f,
                        new NativeAdImage(64, 64), new NativeAdImage(600, 315));
                // Only app-install ads are delivered here, so onContentAdLoaded is never called;
                // the real loader can also answer with a content ad.
                loadListener.onAppInstallAdLoaded(new NativeAppInstallAd() {
                    @Override
                    public NativeAdAssets getAdAssets() {
                        return assets;
                    }

                    @Override
                    public void bindAppInstallAd(NativeAppInstallAdView view) {
                        view.bind(assets, "https://yandex.ru/?block=" + blockId);
                    }
                });
            }
        });
    }

    public interface OnLoadListener {
        void onAdFailedToLoad(AdRequestError error);

        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);

        void onContentAdLoaded(NativeContentAd nativeContentAd);
    }
}
