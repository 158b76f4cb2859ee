/*
 * Connects Unity Ads through ListenerAdapter, one SDK listener obtained from
 * SingleListenerAdapterBase.getInstance. init registers this provider for load events on that
 * adapter and initializes the SDK with the app id; showAd registers it for show events just before
 * each show. The adapter turns SDK callbacks into its own loadSuccess, start, close,
 * rewardComplete and loadFail calls. This provider's load and show event methods pass each event
 * on to the matching base-class call. Placement ids come from the zone mapping and fall back to
 * the app key.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ProviderUnityAds extends InterstitialProviderBase implements SingleListenerAdapterBase.OnSingleListenerLoadEvents, SingleListenerAdapterBase.OnSingleListenerShowEvents {
    private WeakReference<Activity> refActivity;

    static boolean isProviderInstalled() {
        boolean result = false;
        try {
            Class.forName("com.unity3d.ads.UnityAds");
            result = true;
        } catch (ClassNotFoundException ignored) { }
        return result;
    }

    public ProviderUnityAds(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager adsManager) {
        super(adType, provider, adsManager);
    }

    @Override
    protected void init(Activity activity, String zone) {
        // Kept weakly. showAd fails if init never ran or the activity has been collected.
        refActivity = new WeakReference<>(activity);

        ListenerAdapter listenerAdapter = ListenerAdapter.getInstance(ListenerAdapter.class);
        listenerAdapter.addLoadEventsListener(this);
        UnityAds.initialize(activity, getProvider().getAppId(), listenerAdapter);
    }

    @Override
    public int getMinAndroidApiVer() {
        return 9;
    }

    @Override
    public void stop() {
    }

    /**
     * A zone without a mapping uses the app key as the placement id.
     */
    private String getPlacementId(String zone) {
        String placementId = getProvider().getZone(zone);
        if (placementId == null) placementId = getProvider().getAppKey();
        return placementId;
    }

    @Override
    public boolean isAvailable(String zone) {
        return super.isAvailable(zone) && UnityAds.isReady(getPlacementId(zone));
    }

    @Override
    public void showAd(String zone) {
        // refActivity stays null until init runs.
        if (refActivity == null) {
            showFailed();
        } else {
            Activity activity = refActivity.get();
            String placementId = getPlacementId(zone);
            if (UnityAds.isReady(placementId) && activity != null) {
                // The provider is registered on the adapter for show events before UnityAds.show,
                // so the start and finish callbacks have a listener.
                ListenerAdapter.getInstance(ListenerAdapter.class).show(this);
                UnityAds.show(activity , placementId);
            } else {
                showFailed();
            }
        }
    }

    /**
     * Takes no lifecycle action for any ProviderUpdateAction; only the initializationState check
     * runs.
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (initializationState == 0) {
            return;
        }
    }

    @Override
    public void onLoadSuccess() {
        loadSuccess();
    }

    @Override
    public void onLoadFail(String info) {
        loadFail(info);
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
        rewardComplete();
    }

    @Override
    public void onShowFailed() {
        showFailed();
    }

    public static class ListenerAdapter extends SingleListenerAdapterBase implements IUnityAdsListener {
        protected ListenerAdapter() {
        }

        protected static SingleListenerAdapterBase instance;

        @Override
        public void onUnityAdsReady(String placementId) {
            // Readiness of any placement is reported as a single load success.
            loadSuccess();
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            start();
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // The reward is sent only for a COMPLETED finish, and before close. A skipped or
            // errored finish only closes.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                rewardComplete();
            }
            close();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
            // Every SDK error becomes a load failure, with the placement id passed as the failure
            // info.
            loadFail(placementId);
        }
    }
}
