/*
 * Adapts the AppLovin native ad service to NativeAdProvider. The constructor checks the key and
 * initializes the SDK. loadAd asks the service for the requested number of ads. The listener
 * callbacks wrap each returned ad in ApplovinNativeAd or report a failure reason.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;
import co.welvito.interstitialads.ProviderAppLovin;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер базового класса для провайдера AppLovin NativeAd.
 */
public final class ApplovinNativeAdProvider extends NativeAdProvider implements AppLovinNativeAdLoadListener {

    private final AppLovinSdk sdk;

    /**
     * Probes the classpath; true when the SDK class is linked.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    protected ApplovinNativeAdProvider(Context context, Integer id, AdProviderDTO provider, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, id, provider, nativeAdsManager, onAdLoadListener);
        // Runs on every construction, before the SDK instance used for loading is fetched.
        ProviderAppLovin.checkKey(context);
        AppLovinSdk.initializeSdk(context);
        this.sdk = AppLovinSdk.getInstance(context);
    }

    @Override
    public void loadAd(int count) {
        // The provider itself is the load listener, so the results arrive in the two callbacks
        // below.
        sdk.getNativeAdService().loadNativeAds(count, this);
    }

    // ================================================== AppLovinNativeAdLoadListener ==================================================

    @Override
    public void onNativeAdsLoaded(List nativeAds) {
        List<NativeAd> ads = new ArrayList<>();
        // The list is raw, so each element is cast; an element of any other type would throw
        // ClassCastException.
        for (Object obj : nativeAds) {
            AppLovinNativeAd appLovinNativeAd = (AppLovinNativeAd) obj;
            ads.add(new ApplovinNativeAd(context, appLovinNativeAd));
        }
        adLoadSuccess(ads);
    }

    @Override
    public void onNativeAdsFailedToLoad(int errorCode) {
        String reason = "AppLovin: No ad load";
        // Code 204 is reported as "No Fill"; every other code gets the generic reason.
        switch (errorCode) {
            case 204:
                reason = "No Fill";
                break;
        }
        onAdLoadListener.onLoadAdFailed(reason, ApplovinNativeAdProvider.this);
    }
}
