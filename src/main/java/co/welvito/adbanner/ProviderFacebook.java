/*
 * Adapts the Facebook Audience Network banner SDK to the shared banner provider base. init
 * registers test devices and then calls loadNextAd. Each loadNextAd destroys any previous AdView
 * and builds a fresh one from the container's context, the banner entry's key and a size from
 * getAdSize, then starts loading it. getAdSize works in order: first the container's requested
 * size, then its layout params in dp, then whether the device is a tablet. SDK callbacks report
 * load success, failure and clicks to the base class. An error discards the view until the next
 * load builds one.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.Utilities;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class ProviderFacebook extends BannerProviderBase implements AdListener {

    private AdView adView;

    ProviderFacebook(AdProviderDTO providerData) {
        super(providerData);
    }

    /**
     * Checks for the Facebook view class by reflection, so a missing library yields false.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.facebook.ads.AdView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    void init(Context context) {

        /*
         * TEST: This code is added to display test ads on real devices. Android log has an entry similar
         * to the following to indicate the device's hashed device ID: "Use
         * AdSettings.addTestDevice("26cca80f2986fc1689719d3d76390ad3") to get test ads on this
         * device."
         */
        AdSettings.addTestDevice("56c29dbc09169a18417a80f79a6c4d88");
        AdSettings.addTestDevice("379e2ce0-4742-46e9-908e-c0246b4649db");
        AdSettings.addTestDevice("356b4fce-1560-40fd-8956-ef5403e562a8");

        // No view exists until loadNextAd creates it, so adToView has nothing to add before this
        // call.
        loadNextAd();
    }

    @Override
    void adToView() {
        if (adView == null)
            return;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBac.addView(adView,lp);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity currentActivity) {
        // Only DESTROY is acted on. The reference stays set afterwards, and the next loadNextAd
        // replaces it.
        if (adView == null)
            return;
        switch (action) {
            case DESTROY:
                adView.destroy();
                break;
        }
    }

    @Override
    public void loadNextAd() {
        // The banner entry supplies the placement key passed to the new view.
        AdProviderDTO.BannerSize data = getBannerForView();
        // The previous view is destroyed before it is replaced.
        if (adView != null)
            adView.destroy();
        adView = new AdView(mBac.getContext(),data.getAppKey(), getAdSize());
        adView.setAdListener(this);

        adView.loadAd();
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<AdSize>();
        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_320x50);
        sizes.add(AdSize.BANNER_300x50);
        sizes.add(AdSize.BANNER_728x90);
        return sizes;
    }


    /**
     * A requested size that is listed decides the result at once; 320x50 and 300x50 share the
     * 50-high banner. Only an unlisted size falls through to the layout-based rules.
     */
    private com.facebook.ads.AdSize getAdSize() {
        if (mBac.getSize() == AdSize.BANNER_320x50)
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        if (mBac.getSize() == AdSize.BANNER_300x50)
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        if (mBac.getSize() == AdSize.BANNER_300x250)
            return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        if (mBac.getSize() == AdSize.BANNER_728x90)
            return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        // Without layout params the 50-high banner is used, as getBannerForView falls back to 320x50.
        if (mBac.getLayoutParams() == null)
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;

        // Layout params hold pixels or negative constants such as MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2). Only positive pixel values are converted to dp.
        int bannerWidth = mBac.getLayoutParams().width;
        int bannerHeight = mBac.getLayoutParams().height;
        float screenDensity = mBac.getContext().getResources().getDisplayMetrics().density;

        // Example: a width of 1456 px at density 2.0 becomes 728 dp.
        if (bannerWidth > 0)
            bannerWidth = (int) ((bannerWidth)/ screenDensity);
        if (bannerHeight > 0)
            bannerHeight = (int) ((bannerHeight)/ screenDensity);

        // When neither dimension is fixed, the device decides: tablets get the 90-high banner and
        // other devices the 50-high one.
        if (bannerWidth <= 0 && bannerHeight <= 0){
            if (Utilities.isTablet(mBac.getContext()))
                return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
            else
                return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        }

        // Any fixed width below 728 dp or fixed height below 90 dp forces the 50-high banner. For
        // example, a 320 dp wide wrap-content container gets BANNER_HEIGHT_50, while 728 dp by 90
        // dp falls through to BANNER_HEIGHT_90.
        if ((bannerWidth < 728 && bannerWidth > 0)|| (bannerHeight < 90 && bannerHeight > 0))
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;

        return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The failed view is destroyed and cleared so that adToView and updateProviderSDK skip it.
        // The next loadNextAd builds a new one.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        failLoad(adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        loadSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
        click();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }
}
