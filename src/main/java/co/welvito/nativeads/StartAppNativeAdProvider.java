package co.welvito.nativeads;

import android.app.Activity;
import android.content.Context;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

/**
 * Adapter that loads one StartApp native ad per request and reports the result through the load
 * listener; it also serves as the StartApp event listener.
 */
public class StartAppNativeAdProvider extends NativeAdProvider implements AdEventListener {

    /**
     * Reports whether the StartApp native ad class is on the classpath, so the provider can be
     * skipped when that SDK is not bundled.
     */
    static boolean isProviderInstalled() {
        try
        {
            Class.forName("com.startapp.android.publish.ads.nativead.StartAppNativeAd");
            return true;
        }
        catch( ClassNotFoundException e )
        {
            return false;
        }
    }

    /**
     * Non-null only while a load is in flight; both result callbacks reset it, so a second loadAd
     * before then is rejected.
     */
    private com.startapp.android.publish.ads.nativead.StartAppNativeAd startAppNativeAd;

    public StartAppNativeAdProvider(Context context, Integer id, AdProviderDTO md, NativeAdsManager nativeAdsManager, NativeAdProvider.OnAdLoadListener loadListener) {
        super(context, id, md, nativeAdsManager, loadListener);
        // StartAppSDK.init below takes an Activity, so any other Context fails here and the SDK is
        // never initialised.
        if (!(context instanceof Activity)) {
            String error = "StartApp native load fail. Need Activity";
            loadListener.onLoadAdFailed(error, this);
            return;
        }
        // Both the app key and the app id must be non-empty before the SDK is initialised.
        if (md.getAppKey() == null || md.getAppKey().length() == 0 || md.getAppId() == null || md.getAppId().length() == 0) {
            String error = "StartApp native load fail. appId or developerId is empty";
            loadListener.onLoadAdFailed(error, this);
            return;
        }

        WelviToContext aContext = nativeAdsManager.getWelviToContext();
        // Consent is only set when GDPR applies; the same single consent flag is applied to
        // location and EULA alike.
        if (aContext.isGDPRApplicable()) {
            StartAppSDK.setUserConsent (context, "ACCESS_FINE_LOCATION", System.currentTimeMillis(), aContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
            StartAppSDK.setUserConsent (context, "ACCESS_COARSE_LOCATION", System.currentTimeMillis(), aContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
            StartAppSDK.setUserConsent (context, "EULA", System.currentTimeMillis(), aContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
        }

        StartAppSDK.init((Activity)context, md.getAppKey(), md.getAppId(), false);

        StartAppAd.disableSplash();
        // Disable auto interstitial loading
        StartAppAd.disableAutoInterstitial();
    }

    @Override
    public void loadAd(int numberOfad) {
        // Rejects overlapping loads instead of queueing them.
        if (startAppNativeAd != null) {
            String error = "StartApp is alreay instantiated";
            onAdLoadListener.onLoadAdFailed(error, this);
            return;
        }

        WelviToContext aContext = nativeAdsManager.getWelviToContext();

        String age = aContext.getTargetingParam("age");
        String keywords = aContext.getTargetingParam("keywords");
        String g = aContext.getTargetingParam("gender");
        String la = aContext.getTargetingParam("latitude");
        String lo = aContext.getTargetingParam("longitude");

        NativeAdPreferences prefs = new NativeAdPreferences();
        // Double.parseDouble throws on a non-numeric latitude or longitude, and that exception is
        // not caught here.
        if (la !=null ) {
            prefs.setLatitude(Double.parseDouble(la));
        }
        if (lo !=null ) {
            prefs.setLongitude(Double.parseDouble(lo));
        }
        if (age !=null ) {
            prefs.setAge(age);
        }
        if (keywords != null) {
            prefs.setKeywords( keywords );
        }
        // Any gender value other than exactly "male" or "female" leaves the gender unset.
        if ( g != null && g.equals("male") ) {
            prefs.setGender( SDKAdPreferences.Gender.MALE);
        }
        else if ( g != null && g.equals("female") ) {
            prefs.setGender( SDKAdPreferences.Gender.FEMALE);
        }


        startAppNativeAd = new com.startapp.android.publish.ads.nativead.StartAppNativeAd(context);
        startAppNativeAd.loadAd(prefs, this);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Only the first returned ad is used, even when numberOfad asks for more.
        ArrayList<NativeAdDetails> nativeAdDetailsArray = startAppNativeAd.getNativeAds();

        if ( nativeAdDetailsArray.size() > 0 ) {
            adLoadSuccess(getAds(new StartAppNativeAd(context, nativeAdDetailsArray.get(0))));
        }
        else {
            String error = "StartApp: " + ad.getErrorMessage();
            onAdLoadListener.onLoadAdFailed(error, this);
        }
        // Cleared after either outcome so the next loadAd can proceed.
        startAppNativeAd = null;
    }


    @Override
    public void onFailedToReceiveAd(Ad ad) {
        String error = "StartApp: " + ad.getErrorMessage();
        onAdLoadListener.onLoadAdFailed(error, this);
        startAppNativeAd = null;

    }
}
