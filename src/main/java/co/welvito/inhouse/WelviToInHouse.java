package co.welvito.inhouse;

import android.app.Activity;

/**
 * Entry point of the in-house ads: fetches their settings, which InHouseInitializer caches under
 * "providerInHouseParams_<adType>" for InterstitialAd to read.
 */
public final class WelviToInHouse {

    /**
     * Created lazily by getInstance, one per process.
     */
    private static WelviToInHouse instance;

    private InHouseInitializer mInitializer;
    private String mSdkKey;

    private WelviToInHouse() {
        mInitializer = new InHouseInitializer(this);
    }

    /**
     * Synchronized so that racing first calls share a single instance and a single
     * InHouseInitializer.
     */
    private static synchronized WelviToInHouse getInstance() {
        if (instance == null) {
            instance = new WelviToInHouse();
        }
        return instance;
    }

    /**
     * The key is kept for later refreshSettings calls.
     */
    public static void initializeSDK(Activity activity, String sdkKey, int adTypeMask, boolean gdprConsent) {
        WelviToInHouse inHouse = getInstance();
        // The key is stored before the fetch starts.
        inHouse.mSdkKey = sdkKey;
        inHouse.mInitializer.initializeSDK(activity, sdkKey, adTypeMask, gdprConsent);
    }

    /**
     * Fetches the settings again with the key given to initializeSDK, which must have run before.
     */
    public static void refreshSettings(Activity activity, int adTypeMask, boolean gdprConsent) {
        WelviToInHouse inHouse = getInstance();
        // Before any initializeSDK, mSdkKey is null and is passed on as null.
        inHouse.mInitializer.initializeSDK(activity, inHouse.mSdkKey, adTypeMask, gdprConsent);
    }

}
