/*
 * Wraps the Tapjoy SDK, where each placement name has its own TJPlacement and content. init
 * connects the SDK when it is not yet connected, and onConnectSuccess then builds the placements;
 * if it is already connected, init builds them at once. Placements are kept in a map keyed by
 * name, with one entry for the app key and one for each zone value. Lookups fall back to the app
 * key when a zone has no mapping. Every placement reports to this object, so events from any of
 * them reach the base class the same way.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ProviderTapjoy extends InterstitialProviderBase implements TJConnectListener, TJPlacementListener {
    /**
     * Set by init and read by initPlacements, which may run later from the connect callback.
     */
    private WeakReference<Activity> rActivity;
    /**
     * Keyed by placement name. It stays empty until placements are built, so lookups return null
     * before then.
     */
    private Map<String, TJPlacement> placements = new HashMap<>();

    public ProviderTapjoy(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager adsManager) {
        super(adType, provider, adsManager);
    }

    protected static boolean isProviderInstalled() {
        boolean result = false;
        try {
            Class.forName("com.tapjoy.Tapjoy");
            result = true;
        } catch (ClassNotFoundException ignored) { }
        return result;
    }

    @Override
    public void stop() {
    }

    private TJPlacement getPlacement(String zone) {
        String placementName = getProvider().getZone(zone);
        if (placementName == null) {
            // A zone without a mapped placement name uses the placement built for the app key.
            return placements.get(getProvider().getAppKey());
        } else {
            return placements.get(placementName);
        }
    }

    @Override
    protected void init(Activity activity, String zone) {
        rActivity = new WeakReference<>(activity);
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // Connect logging is turned on only when logging is enabled; otherwise the flags table
        // stays empty.
        if (WelviTo.isLoggingEnabled()) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }
        // When already connected, placements are built at once. Calling init again replaces the
        // existing map entries with new placements.
        if (Tapjoy.isConnected()) {
            initPlacements();
        } else {
            Tapjoy.connect(activity.getApplicationContext(), getProvider().getAppId(), connectFlags, this);
        }
    }

    private void initPlacements() {
        Activity weakActivity = rActivity.get();
        // If the activity has been collected by the time the connect callback arrives, no
        // placements are built and the map is left as it was.
        if (weakActivity != null) {
            TJPlacement appKeyPlacement = new TJPlacement(weakActivity, getProvider().getAppKey(), this);
            appKeyPlacement.requestContent();
            placements.put(getProvider().getAppKey(), appKeyPlacement);
            // A zone value equal to the app key, or two zones sharing a value, leave one map
            // entry. The later placement replaces the earlier one, although both requested
            // content.
            for(Map.Entry<String, String> e: getProvider().getZones().entrySet()) {
                TJPlacement zonePlacement = new TJPlacement(weakActivity, e.getValue(), this);
                zonePlacement.requestContent();
                placements.put(e.getValue(), zonePlacement);
            }
        }
    }

    @Override
    public boolean isAvailable(String zone) {
        TJPlacement p = getPlacement(zone);
        // Stays false until the placement for this zone exists and has ready content.
        return super.isAvailable(zone) && p != null && p.isContentReady();
    }

    @Override
    public void showAd(String zone) {
        TJPlacement p = getPlacement(zone);
        if (p != null && p.isContentReady()) {
            p.showContent();
        } else {
            showFailed();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Lifecycle calls are skipped while initializationState is 0.
        if (initializationState == 0) {
            return;
        }
        switch (action) {
            case RESUME:
                Tapjoy.onActivityStart(activity);
                break;
            case PAUSE:
                Tapjoy.onActivityStop(activity);
                break;
            case DESTROY:
            default:
                break;
        }
    }

    @Override
    public void onConnectSuccess() {
        initPlacements();
    }

    @Override
    public void onConnectFailure() {
        // A connect failure is reported as a load failure with an empty message.
        loadFail("");
    }

    /**
     * A successful request is not yet a load; loadSuccess waits for onContentReady.
     */
    @Override
    public void onRequestSuccess(TJPlacement placement) {
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        loadFail(error.message);
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        // Any placement becoming ready reports one load success, whichever zone it serves.
        loadSuccess();
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        start();
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        close();
        // A dismiss earns nothing by itself: the reward comes from onRewardRequest. Each placement
        // then requests new content for next time.
        if (Tapjoy.isConnected() && placement != null) {
            placement.requestContent();
        }
    }

    /**
     * A purchase request from the content is reported as a click.
     */
    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        click();
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        rewardComplete();
    }
}
