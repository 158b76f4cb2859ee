/*
 * Adapts the Yandex mobile ads SDK to NativeAdProvider. The constructor takes the API key from the
 * app key and the block id from the app id, and activates YandexMetrica when both are non-empty.
 * loadAd builds an AdRequest from the interests and location targeting params and starts a
 * NativeAdLoader. Each of the three loader callbacks reports its outcome to the load listener and
 * clears the loader, which is what lets the next loadAd proceed.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.TargetingParam;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;

public class YandexNativeAdProvider extends NativeAdProvider implements NativeAdLoader.OnLoadListener {

    static boolean isProviderInstalled() {
        try
        {
            Class.forName("com.yandex.mobile.ads.MobileAds");
            return true;
        }
        catch( ClassNotFoundException e )
        {
            return false;
        }
    }

    /**
     * Non-null only while a request is in flight, and loadAd refuses to start another until a
     * callback resets it.
     */
    private NativeAdLoader mNativeAdLoader = null;

    private String mApiKey;
    private String mBlockId;

    public YandexNativeAdProvider(Context context, Integer id, AdProviderDTO provider, NativeAdsManager nativeAdsManager, NativeAdProvider.OnAdLoadListener loadListener) {
        super(context, id, provider, nativeAdsManager, loadListener);
        mApiKey = provider.getAppKey();
        mBlockId = provider.getAppId();
        // When either value is empty, Metrica is not activated, and loadAd later reports the same
        // condition as a load failure instead of sending a request.
        if (mApiKey != null && mApiKey.length() > 0 && mBlockId != null && mBlockId.length() > 0) {
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(mApiKey).build();
            YandexMetrica.activate(context, config);
        }
    }

    @Override
    public void loadAd(int count) {

        if (mApiKey == null || mApiKey.length() == 0 || mBlockId == null || mBlockId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("Yandex native load fail. API_KEY or BLOCK_ID is empty", this);
            return;
        }

        if (mNativeAdLoader != null) {
            onAdLoadListener.onLoadAdFailed("Yandex is already instantiated", this);
            return;
        }

        WelviToContext aContext = nativeAdsManager.getWelviToContext();

        String interests = aContext.getTargetingParam("interests");
        String latitude = aContext.getTargetingParam("latitude");
        String longitude = aContext.getTargetingParam("longitude");

        AdRequest.Builder builder = new AdRequest.Builder();
        // Interests, when present, go into the request as its context query.
        if (interests != null) {
            builder.withContextQuery(interests);
        }

        // TargetingParam combines the latitude and longitude strings into a Location, and a null
        // result adds no location to the request.
        Location location = TargetingParam.getLocation(latitude, longitude);
        if (location != null) {
            builder.withLocation(location);
        }

        final AdRequest adRequest = builder.build();

        // Asks the loader for the medium and large image sizes for the configured block id.
        final NativeAdLoaderConfiguration nativeAdLoaderConfiguration =
                new NativeAdLoaderConfiguration.Builder(mBlockId, true)
                        .setImageSizes("medium", "large")
                        .build();

        mNativeAdLoader = new com.yandex.mobile.ads.nativeads.NativeAdLoader(context, nativeAdLoaderConfiguration);
        mNativeAdLoader.setOnLoadListener(this);
        mNativeAdLoader.loadAd(adRequest);
    }

    @Override
    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
        // Any other error code keeps the SDK description behind a Yandex: prefix.
        String error = "Yandex: " + adRequestError.getDescription();
        // Error code 4 means no fill
        if (adRequestError.getCode() == 4) {
            error = "No Fill";
        }
        onAdLoadListener.onLoadAdFailed(error, this);
        mNativeAdLoader = null;
    }

    @Override
    public void onAppInstallAdLoaded(@NonNull NativeAppInstallAd nativeAppInstallAd) {
        // App-install and content ads are both wrapped in YandexNativeAd and delivered the same
        // way.
        adLoadSuccess(getAds(new YandexNativeAd(context, nativeAppInstallAd)));
        mNativeAdLoader = null;
    }

    @Override
    public void onContentAdLoaded(@NonNull NativeContentAd nativeContentAd) {
        adLoadSuccess(getAds(new YandexNativeAd(context, nativeContentAd)));
        mNativeAdLoader = null;

    }



}
