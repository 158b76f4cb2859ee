package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.inhouse.InterstitialAd;

import java.util.Map;

/**
 * In-house provider ("InHouse" entry, first in the queue when use_inhouse is on), backed by the
 * settings cached by WelviToInHouse. Load results arrive through InterstitialAdEventListener.
 */
public class ProviderInHouse extends InterstitialProviderBase implements InterstitialAdEventListener {

    /**
     * Null before init and after stop; showAd and isAvailable both check for that.
     */
    InterstitialAd mInterstitialAd;

    protected ProviderInHouse(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    protected void init(Activity activity, String zone) {
        // Loading starts inside the constructor, so the listener may already be called before it
        // returns.
        mInterstitialAd = new InterstitialAd(activity, getAdType(), this);
    }

    @Override
    public boolean isAvailable(String zone) {
        // Needs init done, no stop since, and the in-house ad ready.
        return super.isAvailable(zone) && mInterstitialAd != null && mInterstitialAd.isReadyToShow();
    }

    @Override
    public void showAd(String zone) {
        if (mInterstitialAd == null) {
            showFailed();
            return;
        }
        mInterstitialAd.showAd();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // The ad shows from the activity it was last given.
        if (mInterstitialAd != null && providerUpdateAction == ProviderUpdateAction.RESUME) {
            mInterstitialAd.resume(activity);
        }
    }

    @Override
    public void stop() {
        // After this, isAvailable is false and showAd reports a failed show until init runs again.
        mInterstitialAd = null;
    }

    protected static boolean isProviderInstalled() {
        // There is no third-party SDK to detect; in-house ads ship with this SDK.
        return true;
    }

    @Override
    public void onAdLoadSuccess(int providerId) {
        // The provider id is not used; the base only learns that loading succeeded.
        loadSuccess();
    }

    @Override
    public void onAdLoadFailure(String errorMessage) {
        loadFail(errorMessage);
    }

    @Override
    public void onAdShow() {
        start();
    }

    @Override
    public void onAdShowFailed() {
        showFailed();
    }

    @Override
    public void onAdClick() {
        click();
    }

    @Override
    public void onAdClose() {
        close();
    }

    @Override
    public void onAdRewardComplete() {
        // InHouseActivity calls this only after a rewarded video completes.
        rewardComplete();
    }
}
