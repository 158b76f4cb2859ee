/*
 * Maps the provider names used in the server's queues to provider class names, then builds
 * providers for one ad type by reflection. Each queued name is kept only if it maps to a class, is
 * not disabled, reports itself installed, has parameters for this ad type and fits the available
 * Google Play services. Accepted providers are appended to the caller's list in queue order.
 * Subclasses can change the name table by overriding populateClasses.
 */
package co.welvito.interstitialads;

import co.welvito.common.WelviToContext;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAdProviderPopulateBase implements InterstitialAdProviderPopulateAdapter {
    
    
    private WelviToContext aContext;
    /**
     * Keyed by provider name exactly as it appears in the server queue; a queued name with no
     * entry here is skipped.
     */
    private Map<String,String> providerMap;
    private String adType;
    
    public InterstitialAdProviderPopulateBase(WelviToContext aContext, String adType) {
        this.aContext = aContext;
        this.adType = adType;
        providerMap = new HashMap<String,String>();
        // This runs from the constructor, so an override of populateClasses runs before any
        // subclass fields are assigned.
        populateClasses(providerMap);
    }
    
    protected void populateClasses(Map<String,String> map) {
        map.put("Google Admob", "co.welvito.interstitialads.ProviderAdMob");
        map.put("AdColony", "co.welvito.interstitialads.ProviderAdColony");
        map.put("Applovin", "co.welvito.interstitialads.ProviderAppLovin");
        map.put("MyTarget", "co.welvito.interstitialads.ProviderMyTarget");
        map.put("StartApp", "co.welvito.interstitialads.ProviderStartApp");
        map.put("UnityAds", "co.welvito.interstitialads.ProviderUnityAds");
        map.put("Smaato", "co.welvito.interstitialads.ProviderSmaato");
        map.put("Yandex", "co.welvito.interstitialads.ProviderYandex");
        map.put("Amazon Mobile Ads", "co.welvito.interstitialads.ProviderAmazon");
        map.put("Vungle", "co.welvito.interstitialads.ProviderVungle");
        map.put("Supersonic", "co.welvito.interstitialads.ProviderSupersonic");
        map.put("Facebook", "co.welvito.interstitialads.ProviderFacebook");
        map.put("InHouse", "co.welvito.interstitialads.ProviderInHouse");
        map.put("MoPub", "co.welvito.interstitialads.ProviderMoPub");
        map.put("RTB", "co.welvito.interstitialads.ProviderWelviTo");
        map.put("Tapjoy", "co.welvito.interstitialads.ProviderTapjoy");
        map.put("Ogury", "co.welvito.interstitialads.ProviderOgury");
    }
    
    @Override
    public void populate(List<InterstitialProvider> listProvider, InterstitialAdsManager manager) {
        // The order of this queue sets the order in which providers are added to listProvider.
        List<String> providerQueue = aContext.getProvidersQueues().get(adType);
        for (String providerName : providerQueue) {
            String className = providerMap.get(providerName);
            if ((className != null) && !aContext.isProviderDisabled(adType, providerName)) {
                InterstitialProvider iProvider = null;
                try {
                    Class<?> cl = Class.forName(className);
                    // isProviderInstalled must be a no-argument static method declared on the
                    // provider class itself, since getDeclaredMethod does not search superclasses.
                    // It is invoked with a null receiver.
                    Method m = cl.getDeclaredMethod("isProviderInstalled");
                    m.setAccessible(true);
                    boolean isInstalled = (boolean) m.invoke(null);
                    if (isInstalled) {
                        AdsATALog.i(String.format("==== %s Provider %s is installed", adType , providerName));
                        Map<String, co.welvito.common.AdProviderDTO> providerParamsByAdType = aContext.getProvider(providerName);
                        // A provider with no parameters for this ad type is skipped. The full map
                        // providerParamsByAdType is still passed to the constructor, not just this
                        // ad type's entry.
                        co.welvito.common.AdProviderDTO providerParams = providerParamsByAdType.get(adType);
                        if(providerParams != null) {
                            // Every provider class needs exactly this (String, Map,
                            // InterstitialAdsManager) constructor; otherwise NoSuchMethodException
                            // skips it.
                            Constructor<?> cons = cl.getDeclaredConstructor(new Class[] {String.class, Map.class, InterstitialAdsManager.class});
                            iProvider = (InterstitialProvider) cons.newInstance(new Object[] {adType, providerParamsByAdType, manager});
                            // A provider that fails the Google Play services version check has
                            // still been constructed, but it is not added.
                            if(aContext.isGooglePlayServicesValidForProvider(iProvider.getSupportedGooglePlayServicesMajorVersion())) {
                                listProvider.add(iProvider);
                            }
                        } 
                    } else {
                        AdsATALog.i(String.format("==== %s Provider %s is not installed", adType , providerName));
                    }
                } catch (NoClassDefFoundError e) {
                    AdsATALog.i(String.format("==== %s Provider %s is not installed", adType , providerName));
                } catch (ClassNotFoundException e) {
                    AdsATALog.i("==== Interstitial Provider " + providerName + " is not installed");
                    AdsATALog.i(String.format("==== %s Provider %s is not installed", adType , providerName));
                } catch (NoSuchMethodException e) {
                    // Other reflection failures print a stack trace and skip only this provider;
                    // the loop goes on with the rest of the queue.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
