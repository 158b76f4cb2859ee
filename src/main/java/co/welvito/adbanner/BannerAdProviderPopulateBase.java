/*
 * Turns a list of provider names into ready banner provider instances. Each name is looked up in a
 * fixed name-to-class table and skipped if it is unknown or disabled for banners in the shared
 * context. Otherwise its class is loaded by reflection and asked, through its static
 * isProviderInstalled, whether its ad library is present. An installed provider is built from the
 * context's provider settings and kept only if the device's Google Play Services meet its required
 * major version. Providers are appended to the caller's list in the order the names arrive.
 */
package co.welvito.adbanner;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdProviderPopulateBase implements BannerAdProviderPopulateAdapter
{

    /**
     * Maps provider names to the class names of their banner provider implementations.
     */
    private Map<String, String> providerMap;

    /**
     * Source of provider settings and disabled state
     */
    private WelviToContext aContext;

    /**
     * Keys must match the provider names passed to populate exactly; "RTB", for example, resolves
     * to ProviderWelviTo.
     */
    BannerAdProviderPopulateBase(WelviToContext context) {
        this.aContext = context;
        providerMap = new HashMap<>();
        providerMap.put("Google Admob", "co.welvito.adbanner.ProviderAdMob");
        providerMap.put("MyTarget", "co.welvito.adbanner.ProviderMyTarget");
        providerMap.put("StartApp", "co.welvito.adbanner.ProviderStartApp");
        providerMap.put("Smaato", "co.welvito.adbanner.ProviderSmaato");
        providerMap.put("Yandex", "co.welvito.adbanner.ProviderYandex");
        providerMap.put("Amazon Mobile Ads", "co.welvito.adbanner.ProviderAmazon");
        providerMap.put("Facebook", "co.welvito.adbanner.ProviderFacebook");
        providerMap.put("MoPub", "co.welvito.adbanner.ProviderMoPub");
        providerMap.put("RTB", "co.welvito.adbanner.ProviderWelviTo");
        providerMap.put("Applovin", "co.welvito.adbanner.ProviderApplovin");
        providerMap.put("UnityAds", "co.welvito.adbanner.ProviderUnityAds");
    }

    @Override
    public void populate(List<BannerProvider> providers, List<String> providersToPopulate)
    {
        // A name repeated in the input yields a second instance, since nothing checks the caller's
        // list for duplicates.
        for (String pName : providersToPopulate) {
            String className = providerMap.get(pName);
            // Unknown names and names disabled for the banner ad type are dropped without a log
            // line.
            boolean skip = className == null || aContext.isProviderDisabled("banner", pName);
            if (skip) continue;
            try {
                Class<?> providerClazz = Class.forName(className);
                // isProviderInstalled is static and package-private, hence the accessibility
                // change and the null receiver when it is invoked.
                Method method = providerClazz.getDeclaredMethod("isProviderInstalled");
                method.setAccessible(true);
                boolean isInstalled = (boolean) method.invoke(null);
                if (isInstalled) {
                    AdsATALog.i("==== Banner Provider " + pName + " is installed");
                    AdProviderDTO dto = aContext.getProvider(pName, "banner");
                    // A provider with no settings in the context is skipped even though its
                    // library is installed.
                    if (dto != null) {
                        Constructor<?> constructor = providerClazz.getDeclaredConstructor(AdProviderDTO.class);
                        BannerProvider provider = (BannerProvider) constructor.newInstance(dto);
                        if (aContext.isGooglePlayServicesValidForProvider(provider.getSupportedGooglePlayServicesMajorVersion())) {
                            providers.add(provider);
                        }
                    }
                } else {
                    AdsATALog.i("==== Banner Provider " + pName + " is not installed");
                }
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
                // NoClassDefFoundError covers a provider class that loads but references an absent
                // ad library, and both cases count as not installed. Other reflection failures
                // below only print a trace, and the loop moves on to the next name.
                AdsATALog.i("==== Banner Provider " + pName + " is not installed");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }
}
