/*
 * Adapts the RTB ad classes from the ads.rtb package, reporting through the base class's RTB
 * callbacks. init picks the ad class from the ad type, applies location and GDPR consent from the
 * shared context, registers this object as the event listener and loads. The SDK's events map one
 * to one onto the base helpers. The provider id from a successful load is kept so the manager can
 * read it back through getRtbProviderId.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.location.Location;

import co.welvito.ads.rtb.InterstitialAd;
import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.ads.rtb.RewardedVideoAd;
import co.welvito.ads.rtb.VideoAd;
import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;

import java.util.Map;

public class ProviderWelviTo extends InterstitialProviderBase implements InterstitialAdEventListener {

    /**
     * Stays 0 until a load succeeds; a later failure does not reset it.
     */
    private int rtbProviderId = 0;

    InterstitialAd mInterstitialAd;

    protected ProviderWelviTo(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    public boolean isRTB() {
        return true;
    }

    @Override
    protected void init(Activity activity, String zone) {

        // Example: type reward gives a RewardedVideoAd, video gives a VideoAd, and any other type,
        // such as interstitial, gives an InterstitialAd that also receives the type string; each
        // init replaces the previous object.
        if (getAdType().equals("reward")) {
            mInterstitialAd = new RewardedVideoAd(activity, interstitialAdsManager.getWelviToContext().getSdkKey(), getProvider().getOptions());
        } else if (getAdType().equals("video")) {
            mInterstitialAd = new VideoAd(activity, interstitialAdsManager.getWelviToContext().getSdkKey(), getProvider().getOptions());
        } else {
            mInterstitialAd = new InterstitialAd(activity, interstitialAdsManager.getWelviToContext().getSdkKey(), getProvider().getOptions(), getAdType());
        }

        WelviToContext welviToContext = interstitialAdsManager.getWelviToContext();
        Location location = TargetingParam.getLocation(welviToContext.getTargetingParam("latitude"), welviToContext.getTargetingParam("longitude"));
        if (location != null) {
            mInterstitialAd.setLocation(location);
        }
        if (welviToContext.isGDPRApplicable()) {
            // Consent is passed only when GDPR applies; otherwise the ad object keeps its own
            // default.
            mInterstitialAd.setGdprConsent(welviToContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
        }
        // The listener is registered before load is called, so load results reach onAdLoadSuccess
        // or onAdLoadFailure.
        mInterstitialAd.setInterstitialAdEventListener(this);
        mInterstitialAd.load();
    }

    @Override
    public boolean isAvailable(String zone) {
        return super.isAvailable(zone) && mInterstitialAd != null && mInterstitialAd.isReadyToShow();
    }

    @Override
    public void showAd(String zone) {
        if (mInterstitialAd == null) {
            showFailed();
            return;
        }
        mInterstitialAd.show();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {

    }

    @Override
    public void stop() {
        mInterstitialAd = null;
    }

    protected static boolean isProviderInstalled() {
        // No class probe is made; this provider always reports itself installed.
        return true;
    }

    @Override
    public int getRtbProviderId() {
        return rtbProviderId;
    }

    @Override
    public void onAdLoadSuccess(int providerId) {
        // The id is stored before successInitRTBProvider, so a manager notified inside that call
        // already sees it through getRtbProviderId.
        this.rtbProviderId = providerId;
        successInitRTBProvider();
    }

    @Override
    public void onAdLoadFailure(String errorMessage) {
        failureInitRTBProvider(errorMessage);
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
        rewardComplete();
    }
}
