/*
 * Keeps one Yandex InterstitialAd per block id, all built for the current activity: a default ad
 * keyed by the provider app id, plus one per zone value. init rebuilds this map when the activity
 * changes or the map is empty, activating Yandex Metrica with the app key. It then loads each ad
 * that is not already loaded, adding targeting taken from the context. This provider is the event
 * listener of every ad, so loads, shows and dismissals from any block reach the same methods and
 * go to the base without naming the block. stop destroys and clears the map, and a RESUME update
 * re-runs the inherited initializeProviderSDK.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.location.Location;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;
import co.welvito.logger.AdsATALog;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ProviderYandex extends InterstitialProviderBase implements InterstitialEventListener {
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private Map<String, InterstitialAd> ads = new HashMap<>();

    ProviderYandex(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Probes the classpath by reflection, so the result is false when the Yandex ads SDK is not
     * linked into the app.
     */
    static boolean isProviderInstalled(){
        boolean result = false;
        try {
            Class.forName("com.yandex.mobile.ads.MobileAds");
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    @Override
    protected void init(Activity activity, String adType) {
        Activity oldActivity = mActivity.get();
        // A rebuild happens when no activity is held, when the activity differs, or when stop has
        // emptied the map. Resuming the same activity with ads present skips to the reload step
        // below.
        if(oldActivity == null || !oldActivity.equals(activity) || ads.size() == 0) {
            // Ads built for the previous activity are destroyed before they are replaced.
            stop();
            mActivity = new WeakReference<>(activity);
            // The provider app key is used for Metrica activation, while the app id is the default
            // ad's block id.
            YandexMetrica.activate(activity, YandexMetricaConfig.newConfigBuilder(getProvider().getAppKey()).build());
            InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setBlockId(getProvider().getAppId());
            interstitialAd.setInterstitialEventListener(this);
            ads.put(getProvider().getAppId(),interstitialAd);
            ads.put(getProvider().getAppId(),interstitialAd);
            // Ads are keyed by block id, so zones that name the same block share one ad object.
            for(Map.Entry<String,String> prop: getProvider().getZones().entrySet()){
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setBlockId(prop.getValue());
                interstitialAd.setInterstitialEventListener(this);
                ads.put(prop.getValue(), interstitialAd);
            }
        }
        // The null zone resolves to the default block. Each zone is then loaded only when its
        // ad is not already loaded.
        if(!isAvailable(null)) loadNextAd(null);
        for(Map.Entry<String,String> zone: getProvider().getZones().entrySet()){
            if(!isAvailable(zone.getKey())) loadNextAd(zone.getKey());
        }
    }
    /**
     * A zone that resolves to no ad is skipped without reporting a load failure.
     */
    private void loadNextAd(String zone) {
        InterstitialAd ad = getAd(zone);
        if(ad != null) {
            WelviToContext welviToContext =interstitialAdsManager.getWelviToContext();

            // Pass custom parameters to Yandex Ads
            String keywords = welviToContext.getTargetingParam("interests");
            String latitude = welviToContext.getTargetingParam("latitude");
            String longitude = welviToContext.getTargetingParam("longitude");

            AdRequest.Builder builder = new AdRequest.Builder();
            // The "interests" value becomes the context query, and the latitude and longitude go
            // into the request only when TargetingParam turns them into a location.
            if(null != keywords) builder.withContextQuery(keywords);

            Location location = TargetingParam.getLocation(latitude, longitude);
            if(null != location) builder.withLocation(location);

            ad.loadAd(builder.build());
        }
    }

    /**
     * Zones without a block id share the default ad keyed by app id.
     */
    private InterstitialAd getAd(String zone){
        String blockId = getProvider().getZone(zone);
        if(blockId == null) return ads.get(getProvider().getAppId());
        return ads.get(blockId);

    }

    @Override
    public void showAd(String zone) {
        InterstitialAd ad = getAd(zone);
        // With no ad for the zone, the failure is reported at once through the base's showFailed.
        if(ad != null) {
            ad.show();
        }
        else showFailed();
    }

    @Override
    public boolean isAvailable(String zone) {
        InterstitialAd ad = getAd(zone);
        // An ad that exists but is still loading, or has failed to load, counts as unavailable.
        return super.isAvailable(zone) &&  ad != null && ad.isLoaded();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // An empty map means init has not run or stop has cleared it, and then every update is
        // ignored.
        if(ads.size() == 0) return;
        switch (action) {
            case RESUME:
                initializeProviderSDK(activity, null);
                break;
            default:
                break;
        }
    }
    @Override
    public void stop(){
        // Each ad is destroyed before the map is cleared, and the empty map makes the next init
        // rebuild every ad.
        for(Map.Entry<String, InterstitialAd> entry: ads.entrySet()){
            entry.getValue().destroy();
        }
        ads.clear();
    }

    // ------------------------- Ad events --------------------------------------------
    @Override
    public void onAdClosed() {
        // Closed, left-application and opened events are only logged, while the show lifecycle
        // comes from onInterstitialShown and onInterstitialDismissed.
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD CLOSED");
    }

    @Override
    public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
        // The failure is not tied to a block, so any ad that fails to load reports one loadFail
        // for the whole provider.
        loadFail(adRequestError.getDescription());
    }

    @Override
    public void onAdLeftApplication() {
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD LEFT");
    }

    @Override
    public void onInterstitialLoaded() {
        loadSuccess();
    }

    @Override
    public void onInterstitialShown() {
        start();
    }

    @Override
    public void onInterstitialDismissed() {
        close();
    }

    @Override
    public void onAdOpened() {
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD OPENED");
    }

}
