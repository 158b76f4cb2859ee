package co.welvito.interstitialads.rewarded;

import co.welvito.common.WelviToContext;
import co.welvito.interstitialads.InterstitialAdProviderPopulateBase;

import java.util.Map;

/**
 * Builds the rewarded waterfall. Only the mapping differs from the interstitial one: the rewarded
 * providers of this package, plus the interstitial providers that already report rewards.
 */
public class RewardedAdProviderPopulateBase extends InterstitialAdProviderPopulateBase {

    public RewardedAdProviderPopulateBase(WelviToContext aContext, String adType) {
        super(aContext, adType);
    }

    /**
     * Classes outside co.welvito.interstitialads need a public constructor, since the base class
     * creates them by reflection.
     */
    @Override
    protected void populateClasses(Map<String,String> map) {
        // super.populateClasses is not called, so only the names below are mapped for rewarded
        // ads.
        map.put("Google Admob", "co.welvito.interstitialads.rewarded.ProviderAdMob");
        map.put("AdColony", "co.welvito.interstitialads.rewarded.ProviderAdColony");
        map.put("Applovin", "co.welvito.interstitialads.rewarded.ProviderAppLovin");
        map.put("StartApp", "co.welvito.interstitialads.rewarded.ProviderStartApp");
        map.put("Smaato", "co.welvito.interstitialads.rewarded.ProviderSmaato");
        map.put("Facebook", "co.welvito.interstitialads.rewarded.ProviderFacebook");
        map.put("Ogury", "co.welvito.interstitialads.rewarded.ProviderOgury");
        // These four map to the interstitial classes themselves, not to rewarded subclasses.
        map.put("UnityAds", "co.welvito.interstitialads.ProviderUnityAds");
        map.put("Vungle", "co.welvito.interstitialads.ProviderVungle");
        map.put("Tapjoy", "co.welvito.interstitialads.ProviderTapjoy");
        map.put("InHouse", "co.welvito.interstitialads.ProviderInHouse");
        map.put("RTB", "co.welvito.interstitialads.ProviderWelviTo");
    }
}
