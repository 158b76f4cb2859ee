/*
 * Connects the Vungle SDK to the interstitial provider base through one shared ListenerAdapter
 * object, whose instance field is found by reflection in SingleListenerAdapterBase.getInstance.
 * init registers this provider for that adapter's load events. It then initializes the SDK once,
 * passing the placements of the video, interstitial and reward entries and any GDPR consent. When
 * init succeeds, the adapter calls onLoadSuccess on every registered provider, and each one
 * requests its own placements. showAd makes this provider the adapter's single show listener
 * before playAd, so play callbacks reach only the most recent caller. This provider forwards both
 * load and show events to its inherited base methods.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.ProviderUpdateAction;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProviderVungle extends InterstitialProviderBase implements SingleListenerAdapterBase.OnSingleListenerLoadEvents, SingleListenerAdapterBase.OnSingleListenerShowEvents{
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    public ProviderVungle(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager){
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Probes the classpath by reflection, so the result is false when the Vungle SDK is not linked
     * into the app.
     */
    public static boolean isProviderInstalled(){
        boolean result = false;
        try {
            Class.forName("com.vungle.warren.Vungle");
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Uses the placement configured for the zone and falls back to the provider app key when that
     * zone has none.
     */
    private String getPlacement(String zone){
        String placement = getProvider().getZone(zone);
        if(placement == null) placement = getProvider().getAppKey();
        return placement;
    }
    @Override
    public void showAd(String zone) {
        // The adapter is shared by every ProviderVungle, and show replaces its one show listener,
        // so a second showAd takes over the callbacks of an earlier play.
        ListenerAdapter listenerAdapter = ListenerAdapter.getInstance(ListenerAdapter.class);
        listenerAdapter.show(this);

        WelviToContext welviToContext =interstitialAdsManager.getWelviToContext();

        final AdConfig adConfig = new AdConfig();
        adConfig.setMuted(welviToContext.isMute());

        Vungle.playAd(getPlacement(zone), adConfig, listenerAdapter);
    }

    @Override
    public boolean isAvailable(String zone) {
        // Both the base's own check and a cached SDK ad for the resolved placement are required,
        // so a zone with no placement is checked against the app key placement.
        return super.isAvailable(zone) && Vungle.canPlayAd(getPlacement(zone));
    }

    @Override
    protected void init(Activity activity, String adType) {
        mActivity = new WeakReference<>(activity);

        ListenerAdapter listenerAdapter = ListenerAdapter.getInstance(ListenerAdapter.class);
        // The adapter ignores a listener it already holds, so calling init again does not register
        // this provider twice.
        listenerAdapter.addLoadEventsListener(this);

        // The SDK is initialized once per process, and providers that arrive later skip straight
        // to requesting ads.
        if(!Vungle.isInitialized()){
            // Vungle.init takes the full placement list up front, so the app key and every zone
            // placement of all three ad types are gathered here, whichever type this provider
            // serves.
            List<String> placements = new ArrayList<>();

            AdProviderDTO adProviderDTO = provider.get("video");
            if(adProviderDTO != null){
                placements.add(adProviderDTO.getAppKey());
                for(Map.Entry<String,String> zone : adProviderDTO.getZones().entrySet()){
                    placements.add(zone.getValue());
                }
            }
            adProviderDTO = provider.get("interstitial");
            if(adProviderDTO != null){
                placements.add(adProviderDTO.getAppKey());
                for(Map.Entry<String,String> zone : adProviderDTO.getZones().entrySet()){
                    placements.add(zone.getValue());
                }
            }
            adProviderDTO = provider.get("reward");
            if(adProviderDTO != null){
                placements.add(adProviderDTO.getAppKey());
                for(Map.Entry<String,String> zone : adProviderDTO.getZones().entrySet()){
                    placements.add(zone.getValue());
                }
            }

            WelviToContext welviToContext =interstitialAdsManager.getWelviToContext();

            // set the GDPR
            if(welviToContext.isGDPRApplicable()){
                Vungle.Consent consent;
                // Any consent value other than CONSENT, including an unknown one, is sent as
                // OPTED_OUT.
                if(welviToContext.getGdprUserConsent() == GDPRUserConsent.CONSENT){
                    consent = Vungle.Consent.OPTED_IN;
                }else{
                    consent = Vungle.Consent.OPTED_OUT;
                }
                Vungle.updateConsentStatus(consent,"");
            }

            // The adapter is the InitCallback. Its onSuccess broadcasts loadSuccess, which calls
            // onLoadSuccess on every registered provider, and its onError broadcasts loadFail.
            Vungle.init(placements, getProvider().getAppId(), activity.getApplicationContext(), listenerAdapter);

        }else {
            // The SDK is already up, so the ad requests start at once.
            onLoadSuccess();
        }
    }
    @Override
    public void stop(){
    }

    // ------------------ INHERITED METHODS
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only DESTROY is acted on, and it calls stop, which releases nothing.
        switch (action) {
            case DESTROY:
                stop();
                break;
            default:
                break;
        }
    }

    /**
     * One object serves as both the SDK's init callback and its play callback for all placements.
     * It turns init results into load events for every registered provider, and play events into
     * calls to the single show listener.
     */
    public static class ListenerAdapter extends SingleListenerAdapterBase implements InitCallback, PlayAdCallback {
        // looked up by name in SingleListenerAdapterBase.getInstance
        protected static SingleListenerAdapterBase instance;

        protected ListenerAdapter() {
            super();
        }
        @Override
        public void onSuccess() {
            loadSuccess();
        }

        @Override
        public void onError(Throwable throwable) {
            // The throwable's message may be null, and it is passed on as the error text
            // unchanged.
            loadFail(throwable.getMessage());
        }

        @Override
        public void onAutoCacheAdAvailable(String placementId) {

        }

        @Override
        public void onAdStart(String placementId) {
            start();
        }

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            // rewardComplete runs before close, because close clears the show listener and a
            // reward sent after it would reach no one.
            if(completed)rewardComplete();
            close();
        }

        @Override
        public void onError(String placementId, Throwable throwable) {
            // Play errors do not clear the show listener, which stays in place until the next show
            // or close.
            showFailed();
        }
    }

    /**
     * Requests this ad type's app key placement and then each of its zone placements. Each request
     * reports on its own, so one init can end in several loadSuccess and loadFail calls to this
     * provider.
     */
    @Override
    public void onLoadSuccess() {
        Vungle.loadAd(getProvider().getAppKey(), new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                loadSuccess();
            }

            @Override
            public void onError(String id, Throwable throwable) {
                onLoadFail(throwable.getMessage()); // the error is reported as a load failure
            }
        });
        for(Map.Entry<String,String> zone : getProvider().getZones().entrySet()){
            Vungle.loadAd(zone.getValue(), new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {
                    loadSuccess();
                }

                @Override
                public void onError(String id, Throwable throwable) {
                    onLoadFail(throwable.getMessage()); // the error is reported as a load failure
                }
            });
        }
    }

    @Override
    public void onLoadFail(String error) {
        loadFail(error);
    }

    @Override
    public void onStart() {
        start();
    }

    @Override
    public void onClose() {
        close();
    }

    @Override
    public void onClick() {
        click();
    }

    @Override
    public void onRewardComplete() {
        // On Vungle the RewardComplete happen when the add finish displaying.
        if(getAdType().equals("reward"))rewardComplete();
    }

    @Override
    public void onShowFailed() {
        showFailed();
    }

    @Override
    public int getSupportedGooglePlayServicesMajorVersion() {
        return 10;
    }
}
