/*
 * Adapts the AdColony SDK: init registers every zone id from the video, interstitial and reward
 * settings, then requests one interstitial for this provider's app key and one for each of its
 * named zones. Filled requests are stored in adMap by zone id, and getAd maps a caller's zone name
 * back to that id, falling back to the app-key ad. A fill for any zone sets the shared success
 * state, so availability also checks that the specific ad exists and has not expired. stop tears
 * down every stored ad and the SDK.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.logger.AdsATALog;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderAdColony extends InterstitialProviderBase {
    /**
     * Keyed by AdColony zone id, not by the caller's zone name; filled only from request callbacks
     * and emptied by stop.
     */
    private Map<String, AdColonyInterstitial> adMap = new HashMap<>();

    protected ProviderAdColony(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Probing by class name lets the app leave out the AdColony library without a link failure
     * here.
     */
    protected static boolean isProviderInstalled() {
        try {
            Class.forName("com.adcolony.sdk.AdColonyInterstitial");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void init(Activity activity, String zone) {
        // Example: a video entry with app key vz and one zone z1, plus an interstitial entry with
        // app key iz and no zones, gives [vz, z1, iz]; an absent reward entry adds nothing.
        List<String> zones = new ArrayList<>();

        AdProviderDTO videoDTO = provider.get("video");
        if (videoDTO != null) {
            zones.add(videoDTO.getAppKey());
            for (Map.Entry<String, String> zone_entry : videoDTO.getZones().entrySet()) {
                zones.add(zone_entry.getValue());
            }
        }
        AdProviderDTO interstitialDto = provider.get("interstitial");
        if (interstitialDto != null) {
            zones.add(interstitialDto.getAppKey());
            for (Map.Entry<String, String> zone_entry : interstitialDto.getZones().entrySet()) {
                zones.add(zone_entry.getValue());
            }
        }

        AdProviderDTO rewardInterstitialDTO = provider.get("reward");
        if (rewardInterstitialDTO != null) {
            zones.add(rewardInterstitialDTO.getAppKey());
            for (Map.Entry<String, String> zone_entry : rewardInterstitialDTO.getZones().entrySet()) {
                zones.add(zone_entry.getValue());
            }
        }

        WelviToContext welviToContext = interstitialAdsManager.getWelviToContext();

        if (welviToContext.isGDPRApplicable()) {
            AdColonyAppOptions appOptions = new AdColonyAppOptions();
            // GDPR stays required whenever it applies; the user's choice goes in the consent
            // string, "1" for consent and "0" otherwise.
            //noinspection deprecation
            appOptions.setGDPRConsentString(welviToContext.getGdprUserConsent() == GDPRUserConsent.CONSENT ? "1" : "0");
            appOptions.setGDPRRequired(true);
            // Both branches pass the same app id and zone list; only the options object differs.
            AdColony.configure(activity, appOptions, getProvider().getAppId(), zones.toArray(new String[0]));
        } else {
            AdColony.configure(activity, getProvider().getAppId(), zones.toArray(new String[0]));
        }

        // The app key doubles as the default zone id, which getAd falls back to.
        final String zoneId = getProvider().getAppKey();

        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // A fill for any zone sets state 3 for the whole provider; whether a given zone is
                // ready is then decided by adMap in isAvailable.
                loadSuccess();
                adMap.put(zoneId, ad);
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Only the default-zone request reports failure; this moves the provider to state
                // 2 and starts the next provider.
                loadFail("onRequestNotFilled");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                start();
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                close();
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
            }

            @Override
            public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {

            }
        });

        for (final Map.Entry<String, String> zone_entry : getProvider().getZones().entrySet()) {
            AdColony.requestInterstitial(zone_entry.getValue(), new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    loadSuccess();
                    adMap.put(zone_entry.getValue(), ad);
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    start();
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    close();
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {

                }

                @Override
                public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {

                }

                // An unfilled named-zone request neither fails the provider nor starts the next
                // one.
                @Override
                public void onRequestNotFilled(AdColonyZone zone) {

                }
            });
        }
    }

    private AdColonyInterstitial getAd(String zone) {
        // Example: with zones {main: z7}, getAd("main") looks up z7; when getZone yields null, the
        // ad requested under the app key is returned instead.
        String zoneId = getProvider().getZone(zone);

        if (zoneId == null) {
            return adMap.get(getProvider().getAppKey());
        }
        return adMap.get(zoneId);
    }

    @Override
    public boolean isAvailable(String zone) {
        AdColonyInterstitial interstitial = getAd(zone);
        // All three checks are needed: state 3 may come from another zone's fill, and a stored ad
        // may have expired.
        return super.isAvailable(zone) && interstitial != null && !interstitial.isExpired();
    }

    @Override
    public void showAd(String zone) {
        AdColonyInterstitial interstitial = getAd(zone);
        if (interstitial != null) {
            interstitial.show();
        } else {
            // A missing ad is logged and reported to the app's listener; no new request is made in
            // its place.
            AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD UNAVAILABLE.");
            showFailed();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {

    }

    @Override
    public void stop() {
        // Every stored ad is cancelled and destroyed before the SDK is disabled and the map
        // cleared, so no later lookup returns a destroyed ad.
        for (Map.Entry<String, AdColonyInterstitial> zoneAd : adMap.entrySet()) {
            AdColonyInterstitial ad = zoneAd.getValue();
            if (ad != null) {
                ad.cancel();
                ad.destroy();
            }
        }
        AdColony.disable();
        adMap.clear();
    }
}
