/*
 * Reuses the interstitial StartApp provider's setup but asks it for rewarded videos. onAfterInit
 * loads in REWARDED_VIDEO mode and registers this object for video completion. showAd shows the ad
 * for the zone's configured id and immediately requests the next one with the preferences kept
 * from setup. A received ad becomes loadSuccess and a completed video becomes rewardComplete.
 */
package co.welvito.interstitialads.rewarded;

import co.welvito.common.AdProviderDTO;
import co.welvito.interstitialads.InterstitialAdsManager;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.common.model.AdPreferences;

import java.util.Map;

@SuppressWarnings({"EmptyMethod", "unused", "FieldCanBeLocal"})
public final class ProviderStartApp extends co.welvito.interstitialads.ProviderStartApp implements VideoListener
{
    protected static boolean isProviderInstalled()
    {
        return co.welvito.interstitialads.ProviderStartApp.isProviderInstalled();
    }

    public ProviderStartApp(final String adType, final Map<String, AdProviderDTO> provider, final InterstitialAdsManager interstitialAdsManager)
    {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    protected void onAfterInit(final AdPreferences adPreferences)
    {
        // The load result arrives at this object through onReceiveAd.
        mInterstitialAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adPreferences, this);

        mInterstitialAd.setVideoListener(this);
    }

    @Override
    public void showAd(final String zone)
    {
        if (mInterstitialAd == null)
        {
            showFailed();
            return;
        }

        // The zone is mapped through getZone before showing, and this object is passed to showAd
        // as well.
        mInterstitialAd.showAd(getProvider().getZone(zone), this);

        // The next rewarded video is requested right after showing, with the ad preferences from
        // init.
        mInterstitialAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, mPreferences, this);
    }

    @Override
    public void onReceiveAd(final Ad ad)
    {
        loadSuccess();
    }

    @Override
    public void onVideoCompleted()
    {
        rewardComplete();
    }
}
