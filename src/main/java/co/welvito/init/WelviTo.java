package co.welvito.init;

import android.app.Activity;
import android.content.Context;

import co.welvito.adbanner.WelviToBanner;
import co.welvito.ads.rtb.AudioAd;
import co.welvito.common.WelviToContext;
import co.welvito.common.WelviToPluginName;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TypeConverter;
import co.welvito.common.Utilities;
import co.welvito.interstitialads.InterstitialAdTest;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialListener;
import co.welvito.interstitialads.rewarded.RewardedAdValues;
import co.welvito.logger.AdsATALog;
import co.welvito.nativeads.WelviToNative;
import co.welvito.nativeads.OnNativeAdsAvailabilityListener;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * <h1>Ads SDK Core</h1>
 * <h2>WelviTo</h2>
 * <p>
 * This class contains initialization routines and routing for different ads handlers
 * </p>
 *
 * @see AdType
 */

public final class WelviTo implements AdType {

    /**
     * Version of WelviTo SDK
     */
    public static final String VERSION = "1.9.11";
    /**
     * Bitmask for Image ad type
     *
     * @see AdType
     */
    public static final int MASK_IMAGE = 1;
    /**
     * Bitmask for Video ad type
     *
     * @see AdType
     */
    public static final int MASK_VIDEO = 2;
    /**
     * Bitmask for Interstitial ad type
     *
     * @see AdType
     */
    public static final int MASK_INTERSTITIAL = 4;
    /**
     * Bitmask for Reward ad type
     *
     * @see AdType
     */
    public static final int MASK_REWARDED = 8;
    /**
     * Bitmask for Native ad type
     *
     * @see AdType
     */
    public static final int MASK_NATIVE = 16;
    /**
     * Bitmask for Banner ad type
     *
     * @see AdType
     */
    public static final int MASK_BANNER = 32;
    /**
     * Bitmask for Audio ad type
     *
     * @see AdType
     */
    public static final int MASK_AUDIO = 64;

    private static volatile WelviTo welvitoInstance;
    /**
     * A boxed Boolean. setTestMode(null) would make isTestModeEnabled() throw NullPointerException
     * when it unboxes the value.
     */
    private static Boolean isTestModeEnabled = false;


    /**
     * Tracks whether providers have received RESUME since the last PAUSE or DESTROY, so duplicate
     * resumes are not forwarded.
     */
    private boolean resumed = false;

    private WelviToContext welvitoContext;

    private AdTypeInitializer adTypeInitializer;

    private WelviTo() {
        welvitoContext = new WelviToContext(this);
        adTypeInitializer = new AdTypeInitializer(this);
    }

    /**
     * The banner argument is only null-checked. Every banner shares the singleton's context.
     */
    public static WelviToContext getWelviToContextForBanner(WelviToBanner welvitoBanner) {
        if (welvitoBanner == null) {
            throw new IllegalArgumentException("welvitoBanner can't be null");
        }

        return getInstance().getWelviToContext();
    }

    /**
     * Double-checked lazy creation. The local copy means welvitoInstance is read only once on the
     * fast path. Note that getInstance() from any public method, even a query, creates the
     * instance.
     */
    private static WelviTo getInstance() {
        WelviTo instance = welvitoInstance;
        if (instance == null) {
            synchronized (WelviTo.class) {
                instance = welvitoInstance;
                if (instance == null) {
                    welvitoInstance = instance = new WelviTo();
                }
            }
        }
        return instance;
    }

    public WelviToContext getWelviToContext() {
        return welvitoContext;
    }

    /**
     * Initialize WelviTo SDK and prepare modules
     *
     * @param activity    activity context
     * @param sdkKey      SDK key from the WelviTo service
     * @param adTypesMask filter on the ad types that need to be pre-loaded
     */
    public static void initializeSDK(final Activity activity,
                                     final String sdkKey,
                                     final int adTypesMask) {
        initializeSDK(activity, sdkKey, adTypesMask, true);
    }

    /**
     * Initialize WelviTo SDK and prepare modules
     *
     * @param activity activity context
     * @param sdkKey   SDK key from the WelviTo service
     * @param adTypes  {@link AdType#IMAGE}, {@link AdType#VIDEO}, {@link AdType#BANNER}
     *                 , {@link AdType#NATIVE}, {@link AdType#REWARDED}
     */
    public static void initializeSDK(final Activity activity,
                                     final String sdkKey,
                                     final String... adTypes) {
        // String type names are converted to the same bitmask the int overload takes, for example
        // image and video give 3.
        initializeSDK(activity, sdkKey, TypeConverter.getMaskFromTypes(adTypes));
    }

    /**
     * Initialize WelviTo SDK and prepare modules
     *
     * @param activity    activity context
     * @param sdkKey      SDK key from the WelviTo service
     * @param adTypesMask filter on the ad types that need to be pre-loaded
     * @param listener    initialization result listener
     */
    public static void initializeSDK(final Activity activity,
                                     final String sdkKey,
                                     final int adTypesMask,
                                     final WelviToInitializationListener listener) {
        initializeSDK(activity, sdkKey, adTypesMask, true, listener);
    }

    /**
     * Initialize WelviTo SDK and prepare modules
     *
     * @param activity             activity context
     * @param sdkKey               SDK key from the WelviTo service
     * @param adTypesMask          filter on the ad types that need to be pre-loaded
     * @param cacheImmediatelyFlag immediate start caching ads from ad networks
     */
    public static void initializeSDK(final Activity activity,
                                     final String sdkKey,
                                     final int adTypesMask,
                                     final boolean cacheImmediatelyFlag) {
        initializeSDK(activity, sdkKey, adTypesMask, cacheImmediatelyFlag, null);
    }

    /**
     * Initialize WelviTo SDK and prepare modules
     *
     * @param activity             activity context
     * @param sdkKey               SDK key from the WelviTo service
     * @param adTypesMask          filter on the ad types that need to be pre-loaded
     * @param cacheImmediatelyFlag immediate start caching ads from ad networks
     * @param listener             initialization result listener
     */
    public static void initializeSDK(final Activity activity,
                                     final String sdkKey,
                                     final int adTypesMask,
                                     final boolean cacheImmediatelyFlag,
                                     final WelviToInitializationListener listener) {
        // All setup runs on the UI thread, so this method returns before the SDK key, context and
        // initializer are applied. Callers must not assume the setup is done when it returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The key and context must be set before the initializer runs, because the ad
                // managers it builds read them from the shared context.
                getInstance().getWelviToContext().setSdkKey(sdkKey);
                getInstance().getWelviToContext().setContext(activity);
                getInstance().adTypeInitializer.setInitializationListener(listener);
                getInstance().adTypeInitializer
                        .initializeSDK(activity, adTypesMask, cacheImmediatelyFlag);
                // Initialization triggers the first resume if the host has not called onResume
                // yet, so that provider SDKs receive RESUME at least once.
                if (!getInstance().resumed) {
                    onResume(activity);
                }
            }
        });
    }

    /**
     * Start caching ads from ad networks
     */
    public static void startCaching() {
        // Skipped before initialization because the context would have no Activity to post to yet.
        if (!isSDKInitialized()) {
            return;
        }
        final WelviToContext welviToContext = getInstance().getWelviToContext();
        welviToContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                InterstitialAdsManager interstitialManager =
                        welviToContext.getInterstitialAdsManager();
                // Providers start only on managers that are initialized and have not started yet,
                // so repeated calls do not start them twice.
                if (interstitialManager.isInitialized() && !interstitialManager
                        .isInitializationStarted()) {
                    interstitialManager.initializeAllProviders();
                }

                InterstitialAdsManager imageAdsManager = welviToContext.getImageAdsManager();
                if (imageAdsManager.isInitialized()
                        && !imageAdsManager.isInitializationStarted()) {
                    imageAdsManager.initializeAllProviders();
                }

                InterstitialAdsManager videoAdsManager = welviToContext.getVideoAdsManager();
                if (videoAdsManager.isInitialized()
                        && !videoAdsManager.isInitializationStarted()) {
                    videoAdsManager.initializeAllProviders();
                }

                InterstitialAdsManager rewardedAdsManager = welviToContext.getRewardedAdsManager();
                if (rewardedAdsManager.isInitialized()
                        && !rewardedAdsManager.isInitializationStarted()) {
                    rewardedAdsManager.initializeAllProviders();
                }
            }
        });
    }

    /**
     * Stop caching ads from ad networks
     */
    public static void stopCaching() {
        if (!isSDKInitialized()) {
            return;
        }
        final WelviToContext welviToContext = getInstance().getWelviToContext();
        welviToContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialAdsManager interstitialManager =
                        welviToContext.getInterstitialAdsManager();

                if (interstitialManager.isInitialized()) {
                    interstitialManager.stop();
                }

                InterstitialAdsManager imageAdsManager = welviToContext.getImageAdsManager();
                if (imageAdsManager.isInitialized()) {
                    imageAdsManager.stop();
                }

                InterstitialAdsManager videoAdsManager = welviToContext.getVideoAdsManager();
                if (videoAdsManager.isInitialized()) {
                    videoAdsManager.stop();
                }

                InterstitialAdsManager rewardedAdsManager = welviToContext.getRewardedAdsManager();
                if (rewardedAdsManager.isInitialized()) {

                    rewardedAdsManager.stop();
                }
            }
        });
    }

    /**
     * @return true if caching has been started for every initialized ad type
     */
    public static boolean isCachingStarted() {
        if (!isSDKInitialized()) {
            return false;
        }
        boolean result = true;
        WelviToContext welviToContext = getInstance().getWelviToContext();

        InterstitialAdsManager interstitialManager = welviToContext.getInterstitialAdsManager();
        if (interstitialManager.isInitialized()) {
            // Non-short-circuit AND across the managers. Managers that are not initialized are
            // ignored, so with none initialized the result is true.
            result = result & interstitialManager.isInitializationStarted();
        }

        InterstitialAdsManager imageAdsManager = welviToContext.getImageAdsManager();
        if (imageAdsManager.isInitialized()) {
            result = result & imageAdsManager.isInitializationStarted();
        }

        InterstitialAdsManager videoAdsManager = welviToContext.getVideoAdsManager();
        if (videoAdsManager.isInitialized()) {
            result = result & videoAdsManager.isInitializationStarted();
        }

        InterstitialAdsManager rewardedAdsManager = welviToContext.getRewardedAdsManager();
        if (rewardedAdsManager.isInitialized()) {
            result = result & rewardedAdsManager.isInitializationStarted();
        }

        return result;
    }

    /**
     * Sets targeting param for a key-value pair.
     *
     * @param key   Key
     * @param value Value
     */
    public static void setTargetingParam(String key, String value) {
        getInstance().getWelviToContext().setTargetingParam(key, value);
    }

    /**
     * Sets logging enabled or disabled.
     *
     * @param enable boolean
     */
    public static void setLogging(boolean enable) {
        AdsATALog.logEnabled = enable;
    }

    /**
     * @return true if SDK is initialized
     */
    public static boolean isSDKInitialized() {

        // The singleton alone is not enough: a call such as setTargetingParam creates it before
        // initializeSDK has given it an Activity.
        WelviTo instance = welvitoInstance;
        return instance != null && instance.getWelviToContext().getActivity() != null;
    }

    /**
     * @return true if logging is enabled
     */
    public static boolean isLoggingEnabled() {

        return AdsATALog.logEnabled;
    }

    /**
     * Disables specific Providers for Ad Type.
     *
     * @param typesMask bitmask built via WelviTo.MASK_* constants
     * @param names     variable number of provider names
     */
    public static void disableAdNetwork(int typesMask, String... names) {
        // Each name is disabled for every type whose bit is set. For example, a mask of 5
        // (MASK_IMAGE | MASK_INTERSTITIAL) disables the provider for "image" and "interstitial".
        // MASK_AUDIO has no branch and is ignored. An empty names list does nothing.
        for (String name : names) {
            if ((typesMask & MASK_IMAGE) == MASK_IMAGE) {
                getInstance().getWelviToContext().disableProvider("image", name);
            }

            if ((typesMask & MASK_VIDEO) == MASK_VIDEO) {
                getInstance().getWelviToContext()
                        .disableProvider("video", name);
            }

            if ((typesMask & MASK_INTERSTITIAL) == MASK_INTERSTITIAL) {
                getInstance().getWelviToContext()
                        .disableProvider("interstitial", name);
            }

            if ((typesMask & MASK_REWARDED) == MASK_REWARDED) {
                getInstance().getWelviToContext()
                        .disableProvider("reward", name);
            }

            if ((typesMask & MASK_NATIVE) == MASK_NATIVE) {
                getInstance().getWelviToContext()
                        .disableProvider("native", name);
            }

            if ((typesMask & MASK_BANNER) == MASK_BANNER) {
                getInstance().getWelviToContext()
                        .disableProvider("banner", name);
            }
        }
    }

    /**
     * Display ad of specified type.
     *
     * @param adType {@link AdType#IMAGE}, {@link AdType#VIDEO}, {@link AdType#REWARDED}
     */
    public static void showInterstitialAd(String adType) {
        showInterstitialAd(adType, null);
    }

    /**
     * Display ad from specific zone.
     *
     * @param adType {@link AdType#IMAGE}, {@link AdType#VIDEO}, {@link AdType#REWARDED}
     * @param zone   WelviTo Server zone
     */
    public static void showInterstitialAd(final String adType, final String zone) {
        // With no network the call returns silently: no ad is shown and no listener is notified.
        if (!Utilities.isNetworkConnected(getInstance().getWelviToContext().getContext())) {
            return;
        }
        final WelviToContext welvitoContext = getInstance().getWelviToContext();
        welvitoContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In test mode the placeholder for the given type is shown instead of a real ad.
                // Type names other than "image", "video" and "reward" show nothing.
                if (isTestModeEnabled()) {
                    displayTestAd(getInstance().getWelviToContext().getActivity(), adType);
                } else {
                    // "reward" is not gated on initialization. Image and video fall through to the
                    // interstitial manager when their own manager is not initialized.
                    if (adType.equals("reward")) {
                        welvitoContext.getRewardedAdsManager().showInterstitial(adType, zone);
                    } else if (adType.equals("image")
                            && welvitoContext.getImageAdsManager().isInitialized()) {
                        welvitoContext.getImageAdsManager().showInterstitial(adType, zone);
                    } else if (adType.equals("video")
                            && welvitoContext.getVideoAdsManager().isInitialized()) {
                        welvitoContext.getVideoAdsManager().showInterstitial(adType, zone);
                    } else {
                        welvitoContext.getInterstitialAdsManager().showInterstitial(adType, zone);
                    }
                }
            }
        });
    }

    /**
     * Display an interstitial ad. When the interstitial manager is not initialized,
     * an image ad is shown if image ads are initialized, otherwise a video ad.
     */
    public static void showInterstitialAd() {
        showInterstitialAdForZone(null);
    }

    /**
     * Display an interstitial ad for a specific zone.
     */
    public static void showInterstitialAdForZone(final String zone) {
        // This is checked before the network test, unlike the typed showInterstitialAd overload,
        // which does not call it.
        Utilities.checkActivityLifeCycleSync();
        if (!Utilities.isNetworkConnected(getInstance().getWelviToContext().getContext())) {
            return;
        }
        final WelviToContext welvitoContext = getInstance().getWelviToContext();
        welvitoContext.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTestModeEnabled()) {
                    displayTestAd(getInstance().getWelviToContext().getActivity(), "image");
                } else {

                    if (welvitoContext.getInterstitialAdsManager().isInitialized()) {
                        welvitoContext.getInterstitialAdsManager().showInterstitial(zone);
                    } else {
                        InterstitialAdsManager imageAdsManager = welvitoContext.getImageAdsManager();
                        InterstitialAdsManager videoAdsManager = welvitoContext.getVideoAdsManager();

                        // Both weights are read before the initialization checks, so
                        // getHighestAvailableWeight is called even on managers that are not
                        // initialized.
                        int imgWeight = imageAdsManager.getHighestAvailableWeight();
                        int vidWeight = videoAdsManager.getHighestAvailableWeight();
                        boolean imageInitialized =
                                imageAdsManager.isInitialized();
                        boolean videoInitialized =
                                videoAdsManager.isInitialized();

                        // Because of operator precedence this reads as (both initialized and image
                        // weighs more) || imageInitialized. So whenever image is initialized it is
                        // chosen, and the weight comparison never changes the result.
                        if ((imageInitialized && videoInitialized) && imgWeight > vidWeight
                                || imageInitialized) {
                            imageAdsManager.showInterstitial("image", zone);
                        } else if (videoInitialized) {
                            videoAdsManager.showInterstitial("video", zone);
                        } else {
                            // Neither image nor video is initialized, so the request is handed to
                            // the interstitial manager even though it is not initialized either.
                            welvitoContext.getInterstitialAdsManager().showInterstitial(zone);
                        }
                    }
                }
            }
        });
    }

    /**
     * Load a native ad.
     */
    public static void loadNativeAd(Activity activity, WelviToNative.AdLoadListener adLoadListener) {
        loadNativeAd((Context) activity, adLoadListener);
    }

    /**
     * Load a native ad.
     */
    public static void loadNativeAd(Context context, WelviToNative.AdLoadListener adLoadListener) {
        getInstance().getWelviToContext()
                .getNativeAdsManager().loadAd(context, 1, false, true, adLoadListener);
    }

    public static void loadNativeAd(Context context,
                                    int adCount,
                                    boolean primaryAd,
                                    boolean strictAdCount, WelviToNative.AdLoadListener
                                            adLoadListener) {
        getInstance().getWelviToContext()
                .getNativeAdsManager()
                .loadAd(context, adCount, primaryAd, strictAdCount, adLoadListener);
    }

    /**
     * Checks whether an ad for a specific type is available.
     *
     * @param adType {@link AdType#IMAGE}, {@link AdType#VIDEO}, {@link AdType#REWARDED}
     *               , {@link AdType#INTERSTITIAL}, {@link AdType#NATIVE}, {@link AdType#BANNER}
     * @return true when specified type is available
     */
    public static boolean isAvailableAd(String adType) {
        return isAvailableAd(adType, null);
    }

    /**
     * Checks whether an ad for a specific type is available.
     *
     * @param adType {@link AdType#IMAGE}, {@link AdType#VIDEO}, {@link AdType#REWARDED}
     *               , {@link AdType#INTERSTITIAL}, {@link AdType#NATIVE}, {@link AdType#BANNER}
     * @param zone   WelviTo Server zone
     * @return true when specified type is available
     */
    public static boolean isAvailableAd(final String adType, final String zone) {
        final WelviToContext welvitoContext = getInstance().getWelviToContext();
        // Availability checks touch the ad managers, so the check is wrapped in a FutureTask
        // posted to the UI thread and the caller blocks on its result. If this is called on the UI
        // thread itself, runOnUiThread runs the task inline, so get() returns at once and does not
        // deadlock.
        final FutureTask<Boolean> mFuture = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                // "reward" always goes to the rewarded manager, even when that manager is not
                // initialized.
                if (adType.equals("reward")) {
                    return welvitoContext.getRewardedAdsManager().isAvailable(adType, zone);
                } else {
                    // "interstitial" falls back to video ahead of image when the interstitial
                    // manager is not initialized. If both image and video are initialized, only
                    // video availability is reported for it.
                    if ((adType.equals("video") || (adType.equals("interstitial")
                            && !welvitoContext.getInterstitialAdsManager().isInitialized())) &&
                            welvitoContext.getVideoAdsManager().isInitialized()) {
                        return welvitoContext.getVideoAdsManager().isAvailable(adType, zone);
                    } else if ((adType.equals("image") || (adType.equals("interstitial")
                            && !welvitoContext.getInterstitialAdsManager().isInitialized())) &&
                            welvitoContext.getImageAdsManager().isInitialized()) {
                        return welvitoContext.getImageAdsManager().isAvailable(adType, zone);
                    } else if (adType.equals("interstitial")
                            || adType.equals("video")
                            || adType.equals("image")) {
                        return welvitoContext.getInterstitialAdsManager().isAvailable(adType, zone);
                    } else if (adType.equals("banner")) {
                        return WelviToBanner.isBannerAvailable();
                    } else if (adType.equals("native")) {
                        // For native ads, this reports only whether the native manager is
                        // initialized, not whether an ad is loaded.
                        return welvitoContext.getNativeAdsManager().isInitialized();
                    }
                }
                // Any unknown type name, including "audio", is reported as unavailable.
                return false;
            }
        });

        welvitoContext.getActivity().runOnUiThread(mFuture);
        try {
            // Blocks the calling thread until the UI thread has run the check. An interrupt or an
            // exception thrown inside the check is only printed, and the method then returns
            // false.
            return mFuture.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set an ad event listener for interstitial ad .
     */

    public static void setInterstitialListener(InterstitialListener listener) {
        getInstance().getWelviToContext().setInterstitialListener(listener);
    }

    public static void setNativeAdsAvailabilityListener(
            final OnNativeAdsAvailabilityListener listener) {
        getInstance().getWelviToContext().setOnNativeAdsAvailabilityListener(listener);
    }

    /**
     * Set application to testing mode
     *
     * @param testModeEnabled true to enable test mode
     */
    public static void setTestMode(Boolean testModeEnabled) {
        isTestModeEnabled = testModeEnabled;
    }

    /**
     * @return true if application is in test mode
     */
    public static boolean isTestModeEnabled() {
        return isTestModeEnabled;
    }

    private static void displayTestAd(Activity activity, String adType) {
        boolean waterfallInitialized = getInstance().getWelviToContext().isWaterFallInitialized();
        boolean moderated = getInstance().getWelviToContext().isModerated();
        if (adType.equals("image")) {
            InterstitialAdTest.displayTestImage(activity, waterfallInitialized, moderated);
        }
        if (adType.equals("video")) {
            InterstitialAdTest.displayTestVideo(activity, waterfallInitialized, moderated);
        }
        if (adType.equals("reward")) {
            InterstitialAdTest.displayTestRewarded(activity, waterfallInitialized, moderated);
        }
    }

    /**
     * Notifies provider SDK components that application enters paused state
     *
     * @param activity source activity context
     */
    public static void onPause(Activity activity) {
        getInstance().updateProvidersSDK(ProviderUpdateAction.PAUSE, activity);
        // Clearing the flag lets the next onResume notify providers again.
        getInstance().resumed = false;
    }

    /**
     * Notifies provider SDK components that application enters resumed state
     *
     * @param activity source activity context
     */
    public static void onResume(Activity activity) {

        getInstance().getWelviToContext().setContext(activity);
        // The context is updated before the guard, so a repeated resume from another activity
        // still records that activity, but providers are notified only once until onPause or
        // onDestroy clears the flag.
        if (getInstance().resumed) {
            return;
        }
        getInstance().resumed = true;
        Utilities.onResume();
        getInstance().updateProvidersSDK(ProviderUpdateAction.RESUME, activity);
    }

    /**
     * Notifies provider SDK components that application enters destroyed state
     *
     * @param activity source activity context
     */
    public static void onDestroy(Activity activity) {
        getInstance().updateProvidersSDK(ProviderUpdateAction.DESTROY, activity);
        getInstance().resumed = false;
    }

    /**
     * Destroy all active modules
     */
    public static void destroy() {
        if (!isSDKInitialized()) {
            return;
        }
        stopCaching();

        // Dropping the singleton makes the next getInstance() build a fresh context and
        // initializer. stopCaching has only queued its work on the UI thread at this point, and
        // that work still holds the old context.
        welvitoInstance = null;
    }

    /**
     * <p>
     * Server response for currency settings.
     */

    public static RewardedAdValues getRewardedAdValues() {

        return getInstance().getWelviToContext().getCurrencySettings();
    }

    /**
     * set user choice for collecting data in ad providers
     */
    public static void setUserConsent(boolean userConsent) {

        getInstance().getWelviToContext().setUserConsent(userConsent);
    }

    /**
     * close interstitial ad if currently shown
     */
    public static void hideInterstitial() {
        // This is not posted to the UI thread, so dismiss runs on the caller's thread. Each
        // manager that is currently showing is dismissed.
        if (getInstance().getWelviToContext().getInterstitialAdsManager().isShowing()) {
            getInstance().getWelviToContext().getInterstitialAdsManager().dismiss();
        }
        if (getInstance().getWelviToContext().getImageAdsManager().isShowing()) {
            getInstance().getWelviToContext().getImageAdsManager().dismiss();
        }
        if (getInstance().getWelviToContext().getVideoAdsManager().isShowing()) {
            getInstance().getWelviToContext().getVideoAdsManager().dismiss();
        }
        if (getInstance().getWelviToContext().getRewardedAdsManager().isShowing()) {
            getInstance().getWelviToContext().getRewardedAdsManager().dismiss();
        }
    }

    public static AudioAd createAudioAd() {
        // This throws rather than creating the singleton lazily, unlike most of the other entry
        // points.
        if (!isSDKInitialized()) {
            throw new IllegalStateException("SDK not initialized");
        }
        return new AudioAd(getInstance().getWelviToContext(), null);
    }

    /**
     * Only initialized managers are told about lifecycle changes. The native, banner and audio
     * paths are not notified here.
     */
    private void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        AdsATALog.i("WelviToSDK: Activity.updateProvidersSDK(" + action + ")");

        if (getWelviToContext().getInterstitialAdsManager().isInitialized()) {
            getWelviToContext().getInterstitialAdsManager().updateProvidersSDK(action, activity);
        }
        if (getWelviToContext().getImageAdsManager().isInitialized()) {
            getWelviToContext().getImageAdsManager().updateProvidersSDK(action, activity);
        }
        if (getWelviToContext().getVideoAdsManager().isInitialized()) {
            getWelviToContext().getVideoAdsManager().updateProvidersSDK(action, activity);
        }
        if (getWelviToContext().getRewardedAdsManager().isInitialized()) {
            getWelviToContext().getRewardedAdsManager().updateProvidersSDK(action, activity);
        }
    }

    public static void registerPluginName(WelviToPluginName pluginName) {
        getInstance().getWelviToContext().setPluginName(pluginName);
    }

}
