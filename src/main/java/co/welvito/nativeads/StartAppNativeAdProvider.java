/*
 * Wraps the StartApp SDK as a NativeAdProvider. The constructor checks that it was given an
 * Activity and a non-empty app key and app id, passes GDPR consent and initialises the SDK. loadAd
 * then builds targeting preferences from the shared WelviToContext and starts one SDK native
 * request. The SDK answers through the AdEventListener callbacks, which report one wrapped ad or a
 * failure to the load listener and clear the pending request so that loadAd can run again.
 */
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

public class StartAppNativeAdProvider extends NativeAdProvider implements AdEventListener {

    /**
     * Looks up one of the SDK's classes by reflection, so callers can tell whether the library is
     * on the classpath before they use this provider.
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
     * Fully qualified because this package has its own StartAppNativeAd wrapper with the same
     * simple name. It is non-null only while a request is outstanding, and loadAd uses that to
     * refuse a second concurrent load.
     */
    private com.startapp.android.publish.ads.nativead.StartAppNativeAd startAppNativeAd;

    public StartAppNativeAdProvider(Context context, Integer id, AdProviderDTO provider, NativeAdsManager nativeAdsManager, NativeAdProvider.OnAdLoadListener loadListener) {
        super(context, id, provider, nativeAdsManager, loadListener);
        // The init call below casts the context to Activity, so any other context is reported as a
        // load failure and the constructor returns early, leaving the SDK uninitialised.
        if (!(context instanceof Activity)) {
            loadListener.onLoadAdFailed("StartApp native load fail. Need Activity", this);
            return;
        }
        if (provider.getAppKey() == null || provider.getAppKey().length() == 0 || provider.getAppId() == null || provider.getAppId().length() == 0) {
            loadListener.onLoadAdFailed("StartApp native load fail. appId or developerId is empty", this);
            return;
        }

        WelviToContext aContext = nativeAdsManager.getWelviToContext();
        // Consent is pushed before init and only where GDPR applies. The same boolean, true only
        // for an explicit CONSENT, is used for all three consent types.
        if (aContext.isGDPRApplicable()) {
            StartAppSDK.setUserConsent (context, "ACCESS_FINE_LOCATION", System.currentTimeMillis(), aContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
            StartAppSDK.setUserConsent (context, "ACCESS_COARSE_LOCATION", System.currentTimeMillis(), aContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
            StartAppSDK.setUserConsent (context, "EULA", System.currentTimeMillis(), aContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
        }

        StartAppSDK.init((Activity)context, provider.getAppKey(), provider.getAppId(), false);

        StartAppAd.disableSplash();
        // Disable auto interstitial loading
        StartAppAd.disableAutoInterstitial();
    }

    @Override
    public void loadAd(int count) {
        if (startAppNativeAd != null) {
            onAdLoadListener.onLoadAdFailed("StartApp is alreay instantiated", this);
            return;
        }

        WelviToContext aContext = nativeAdsManager.getWelviToContext();

        String age = aContext.getTargetingParam("age");
        String keywords = aContext.getTargetingParam("keywords");
        String gender = aContext.getTargetingParam("gender");
        String latitude = aContext.getTargetingParam("latitude");
        String longitude = aContext.getTargetingParam("longitude");

        NativeAdPreferences prefs = new NativeAdPreferences();
        // Coordinates arrive as strings, and a value that is not a number makes Double.parseDouble
        // throw NumberFormatException out of loadAd.
        if (latitude !=null ) {
            prefs.setLatitude(Double.parseDouble(latitude));
        }
        if (longitude !=null ) {
            prefs.setLongitude(Double.parseDouble(longitude));
        }
        if (age !=null ) {
            prefs.setAge(age);
        }
        if (keywords != null) {
            prefs.setKeywords( keywords );
        }
        // Only the exact lowercase values male and female set a gender. Anything else, such as
        // Male, leaves it unset.
        if ( gender != null && gender.equals("male") ) {
            prefs.setGender( SDKAdPreferences.Gender.MALE);
        }
        else if ( gender != null && gender.equals("female") ) {
            prefs.setGender( SDKAdPreferences.Gender.FEMALE);
        }


        startAppNativeAd = new com.startapp.android.publish.ads.nativead.StartAppNativeAd(context);
        startAppNativeAd.loadAd(prefs, this);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Only the first returned ad is used, even when count asks for more.
        ArrayList<NativeAdDetails> nativeAdDetailsArray = startAppNativeAd.getNativeAds();

        if ( nativeAdDetailsArray.size() > 0 ) {
            // Wraps the SDK's first ad in this package's StartAppNativeAd and passes it through
            // getAds to adLoadSuccess.
            adLoadSuccess(getAds(new StartAppNativeAd(context, nativeAdDetailsArray.get(0))));
        }
        else {
            onAdLoadListener.onLoadAdFailed("StartApp: " + ad.getErrorMessage(), this);
        }
        // Clearing the field after either outcome lets the next loadAd start a new request.
        startAppNativeAd = null;
    }


    @Override
    public void onFailedToReceiveAd(Ad ad) {
        onAdLoadListener.onLoadAdFailed("StartApp: " + ad.getErrorMessage(), this);
        startAppNativeAd = null;

    }
}
