/*
 * Loads one AdMob native ad per request through an AdLoader that accepts both content and app
 * install formats, building the request from the targeting parameters held in the shared context.
 * The adLoader field doubles as an in-progress flag. It is set when a load starts and cleared by
 * every success or failure callback, so a second loadAd while one is pending is reported as a
 * failure instead of starting another load. Each result is wrapped in AdMobNativeAd and handed to
 * the base class's adLoadSuccess.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.location.Location;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.TargetingParam;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Date;

/**
 * Адаптер базового класса для провайдера AdMob NativeAd.
 */
public class AdMobNativeAdProvider extends NativeAdProvider implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {

    private AdLoader adLoader;
    /**
     * Copied from the provider record's app id and used only to reject an empty configuration; the
     * builder reads the id from provider again.
     */
    private String placementId;


    /**
     * Probes the classpath for an SDK class; true means the ads library is linked into the app.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.google.android.gms.ads.InterstitialAd");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    public AdMobNativeAdProvider(Context context, Integer id, AdProviderDTO provider, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, id, provider, nativeAdsManager, onAdLoadListener);
        this.placementId = provider.getAppId();
    }

    @Override
    public void loadAd(int count) {
        // Both a null id and an empty id fail at once, without building a loader.
        if (placementId == null || placementId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("AdMob native load fail. placementId is empty", AdMobNativeAdProvider.this);
            return;
        }

        if (adLoader != null) {
            // report error, already loading
            onAdLoadListener.onLoadAdFailed("AdMob was already instantiated", AdMobNativeAdProvider.this);
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, provider.getAppId());

        // The provider registers itself for both formats, so the result arrives in either
        // onContentAdLoaded or onAppInstallAdLoaded.
        builder.forContentAd(this);

        builder.forAppInstallAd(this);

        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String reason = "AdMob: " + errorCode;
                // Only no-fill gets its own text; any other code is reported as "AdMob: " followed
                // by the number, for example "AdMob: 0".
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_NO_FILL:
                        reason = "No Fill";
                        break;
                }
                onAdLoadListener.onLoadAdFailed(reason, AdMobNativeAdProvider.this);
                // Cleared so that the next loadAd call is accepted.
                adLoader = null;
            }
        }).build();


        WelviToContext welviToContext = nativeAdsManager.getWelviToContext();

        String birthday = welviToContext.getTargetingParam("birthday");
        String gender = welviToContext.getTargetingParam("gender");
        String latitude = welviToContext.getTargetingParam("latitude");
        String longitude = welviToContext.getTargetingParam("longitude");

        // Each targeting value is applied only when its conversion yields a non-null result;
        // otherwise the request goes out without it.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        Date date = TargetingParam.birthdayToDate(birthday);
        if (date != null) {
            adRequestBuilder.setBirthday(date);
        }

        // Only the exact strings "female" and "male" set a gender; any other value leaves it
        // unset.
        if (gender != null) {
            if (gender.equals("female")) {
                adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
            } else if (gender.equals("male")) {
                adRequestBuilder.setGender(AdRequest.GENDER_MALE);
            }
        }

        Location location = TargetingParam.getLocation(latitude, longitude);

        if (location != null) {
            adRequestBuilder.setLocation(location);
        }

        adLoader.loadAd(adRequestBuilder.build());
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        // The single wrapped ad passes through the base class's getAds before success is reported;
        // the loader is then released so a new request can start.
        adLoadSuccess(getAds(new AdMobNativeAd(context, nativeContentAd)));
        adLoader = null;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        adLoadSuccess(getAds(new AdMobNativeAd(context, nativeAppInstallAd)));
        adLoader = null;
    }
}
