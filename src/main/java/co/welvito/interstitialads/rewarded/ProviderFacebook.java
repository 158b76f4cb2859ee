/*
 * Wraps the Audience Network rewarded video as a provider. Each init registers test devices,
 * destroys any previous ad, then creates, listens to and loads a new one with the provider's app
 * key. SDK callbacks map onto the base class: onAdLoaded and onError to load results, impression
 * logging to start, click to click, close to close and completion to rewardComplete. stop and a
 * DESTROY update both destroy the ad.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.Map;

@SuppressWarnings("unused")
public class ProviderFacebook extends InterstitialProviderBase implements RewardedVideoAdListener
{
    /**
     * Replaced on every init. It is null before init and after stop.
     */
    private RewardedVideoAd rewardedVideoAd;

    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName("com.facebook.ads.RewardedVideoAd");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    public ProviderFacebook(final String adType, final Map<String, AdProviderDTO> provider, final InterstitialAdsManager interstitialAdsManager)
    {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    public boolean isAvailable(final String zone)
    {
        // Needs the base check, a live ad object and the SDK's loaded state.
        return super.isAvailable(zone) && rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void showAd(final String zone)
    {
        if (rewardedVideoAd != null)
        {
            rewardedVideoAd.show();
        }
        else
        {
            showFailed();
        }
    }

    @Override
    public void updateProviderSDK(final ProviderUpdateAction updateAction, final Activity activity)
    {
        if (rewardedVideoAd == null)
        {
            return;
        }

        switch (updateAction)
        {
            case RESUME:
                initializeProviderSDK(activity, null);
                break;
            // Unlike stop, DESTROY releases the ad but keeps the reference.
            case DESTROY:
                rewardedVideoAd.destroy();
                break;
            default:
                break;

        }
    }

    @Override
    public void stop()
    {
        if (rewardedVideoAd != null)
        {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    protected void init(final Activity activity, final String zoneName)
    {
        // These device identifiers are registered with AdSettings again on every init.
        AdSettings.addTestDevice("56c29dbc09169a18417a80f79a6c4d88");
        AdSettings.addTestDevice("379e2ce0-4742-46e9-908e-c0246b4649db");
        AdSettings.addTestDevice("356b4fce-1560-40fd-8956-ef5403e562a8");

        // The previous ad, if any, is destroyed before it is replaced.
        stop();
        rewardedVideoAd = new RewardedVideoAd(activity, getProvider().getAppKey());
        rewardedVideoAd.setAdListener(this);
        // Loading is started at once. The outcome arrives through onAdLoaded or onError on this
        // object.
        rewardedVideoAd.loadAd();
    }

    public void onRewardedVideoCompleted()
    {
        rewardComplete();
    }

    public void onError(final Ad ad, final AdError adError)
    {
        // The SDK's error message text becomes the failure reason.
        loadFail(adError.getErrorMessage());
    }

    public void onAdLoaded(final Ad ad)
    {
        loadSuccess();
    }

    public void onAdClicked(final Ad ad)
    {
        click();
    }

    /**
     * The logged impression, rather than a playback callback, marks the ad as started.
     */
    public void onLoggingImpression(final Ad ad)
    {
        start();
    }

    public void onRewardedVideoClosed()
    {
        close();
    }
}
