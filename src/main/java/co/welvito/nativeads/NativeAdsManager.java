package co.welvito.nativeads;

import android.app.Activity;
import android.content.Context;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the native waterfall: the names of the native providers that are installed, enabled and
 * have settings. Providers are created by reflection for each load step, since they need the
 * caller's Context.
 */
public final class NativeAdsManager {

    private WelviToContext aContext;

    /**
     * Maps provider names from the server to the class names of their native providers.
     */
    private Map<String, String> providerMap;

    /**
     * createProviderPriorityList puts a new list in place rather than editing this one, so a
     * caller that holds the old list sees no change.
     */
    private List<String> providerQueue = new ArrayList<>();

    /**
     * Only stores the context: it is called from the WelviToContext constructor, before the
     * provider queues exist.
     */
    public NativeAdsManager(WelviToContext aContext) {
        this.aContext = aContext;
        providerMap = new HashMap<>();
        providerMap.put("Google Admob", "co.welvito.nativeads.AdMobNativeAdProvider");
        providerMap.put("Facebook", "co.welvito.nativeads.FacebookNativeAdProvider");
        providerMap.put("MoPub", "co.welvito.nativeads.MoPubNativeAdProvider");
        providerMap.put("Applovin", "co.welvito.nativeads.ApplovinNativeAdProvider");
        providerMap.put("MyTarget", "co.welvito.nativeads.MyTargetNativeAdProvider");
        providerMap.put("StartApp", "co.welvito.nativeads.StartAppNativeAdProvider");
        providerMap.put("Yandex", "co.welvito.nativeads.YandexNativeAdProvider");
    }

    public WelviToContext getWelviToContext() {
        return aContext;
    }

    /**
     * True once the queue holds any provider.
     */
    public boolean isInitialized() {
        // Stays false after createProviderPriorityList if the server sends no native names or no
        // provider qualifies.
        return providerQueue.size() > 0;
    }

    List<String> getProviderQueue() {
        return providerQueue;
    }

    /**
     * Builds the queue in the server's order. Names with no native class, not installed, disabled
     * for "native" or without "native" settings are left out.
     */
    public void createProviderPriorityList() {
        AdsATALog.i("WelviToSDK: native module initialization started.");
        List<String> queue = new ArrayList<>();
        // With no "native" entry from the server the queue ends up empty.
        List<String> names = aContext.getProvidersQueues().get("native");
        if (names != null) {
            for (String pName : names) {
                String className = providerMap.get(pName);
                // disableAdNetwork stores the ad type as the provider key, so the type goes first.
                if (className == null || aContext.isProviderDisabled("native", pName)) continue;
                try {
                    Class<?> providerClazz = Class.forName(className);
                    // getDeclaredMethod finds only a method the class declares itself, so each
                    // provider needs its own static isProviderInstalled. setAccessible lets it be
                    // non-public; invoke(null) needs it to be static.
                    Method method = providerClazz.getDeclaredMethod("isProviderInstalled");
                    method.setAccessible(true);
                    boolean isInstalled = (boolean) method.invoke(null);
                    if (isInstalled) {
                        AdsATALog.i("==== Native Provider " + pName + " is installed");
                        // A provider that is installed but has no native settings is left out
                        // without a log line.
                        if (aContext.getProvider(pName, "native") != null) {
                            queue.add(pName);
                        }
                    } else {
                        AdsATALog.i("==== Native Provider " + pName + " is not installed");
                    }
                } catch (NoClassDefFoundError | ClassNotFoundException e) {
                    AdsATALog.i("==== Native Provider " + pName + " is not installed");
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // Assigned only after the loop, so the field never holds a half-built queue.
        providerQueue = queue;
    }

    /**
     * Creates the provider for the DTO's name, or returns null when it cannot be created. A
     * provider that reports a failure from its constructor is dropped too, so the caller moves to
     * the next one instead of loading on it.
     */
    NativeAdProvider getProvider(Context context, AdProviderDTO dto, NativeAdProvider.OnAdLoadListener onAdLoadListener) {
        String className = providerMap.get(dto.getProviderName());
        if (className == null) {
            return null;
        }

        // A one-element array, so the anonymous listener can write the error back to this method.
        final String[] initError = new String[1];
        NativeAdProvider.OnAdLoadListener initListener = new NativeAdProvider.OnAdLoadListener() {
            @Override
            public void onLoadAdSuccess(List<NativeAd> nativeAds, NativeAdProvider provider) {
            }

            @Override
            public void onLoadAdFailed(String errorMessage, NativeAdProvider provider) {
                initError[0] = errorMessage;
            }
        };

        try {
            Class<?> providerClazz = Class.forName(className);
            // Every native provider needs exactly this five-argument constructor. Any other
            // signature ends in NoSuchMethodException and null.
            Constructor<?> constructor = providerClazz.getDeclaredConstructor(Context.class, Integer.class, AdProviderDTO.class, NativeAdsManager.class, NativeAdProvider.OnAdLoadListener.class);
            // The DTO's provider id must be numeric. Otherwise parseInt throws
            // NumberFormatException, which none of the catches below handles.
            NativeAdProvider provider = (NativeAdProvider) constructor.newInstance(context, Integer.parseInt(dto.getProviderId()), dto, this, initListener);
            // Only failures reported while the constructor runs are seen here.
            if (initError[0] != null) {
                AdsATALog.i(String.format("#NativeAdsManager: provider %s failed: %s", dto.getProviderName(), initError[0]));
                return null;
            }
            // From here on, callbacks through the field go to the caller's listener.
            provider.onAdLoadListener = onAdLoadListener;
            return provider;
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            AdsATALog.i("==== Native Provider " + dto.getProviderName() + " is not installed");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * primaryAd restarts at the top provider after each load instead of moving on; strictAdCount
     * delivers one list of exactly count ads instead of each batch as it comes.
     */
    public void loadAd(Context context, int count, boolean primaryAd, boolean strictAdCount, WelviToNative.AdLoadListener adLoadListener) {
        // Both flags are passed negated: primaryAd=true with strictAdCount=false reaches
        // WelviToNative.loadAd as false, true.
        WelviToNative.loadAd(this, context, count, !primaryAd, !strictAdCount, adLoadListener);
    }

    public void notifyNativeLoad() {
        final OnNativeAdsAvailabilityListener listener = aContext.getOnNativeAdsAvailabilityListener();
        final Activity activity = aContext.getActivity();

        // Without a listener or a current activity the event is dropped, not queued.
        if ((listener != null) && (activity != null)) {
            // The listener runs on the UI thread, whatever thread the load finished on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onNativeAdsAvailable();
                }
            });
        }
    }

    public void notifyNativeLoadFail(final String errorMsg) {
        final OnNativeAdsAvailabilityListener listener = aContext.getOnNativeAdsAvailabilityListener();
        final Activity activity = aContext.getActivity();

        if ((listener != null) && (activity != null)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onNativeAdsFailedToLoad(errorMsg);
                }
            });
        }
    }
}
