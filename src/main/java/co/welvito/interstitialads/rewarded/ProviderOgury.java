/*
 * Wraps the Presage opt-in video as a provider. init starts the Presage SDK with the app id,
 * creates a video configured with the app key, sets this object as its callback and loads it. Load
 * callbacks become loadSuccess or loadFail, display and close become start and close, a reward
 * becomes rewardComplete, and an ad error becomes showFailed. stop and a DESTROY update only drop
 * the video reference.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import java.util.Map;

public class ProviderOgury extends InterstitialProviderBase implements PresageOptinVideoCallback
{
    /**
     * Starts true and is cleared by the first onAdNotAvailable or onAdNotLoaded. Since nothing
     * shown sets it back, onAdNotAvailable reports a failure at most once per instance.
     */
    boolean reportNotAvailable = true;
    PresageOptinVideo video;

    public ProviderOgury(final String adType, final Map<String, AdProviderDTO> provider, final InterstitialAdsManager interstitialAdsManager)
    {
        super(adType, provider, interstitialAdsManager);
    }

    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName("io.presage.interstitial.optinvideo.PresageOptinVideo");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    @Override
    protected void init(final Activity activity, final String zoneName)
    {
        // The SDK start and a new video happen on every init, replacing any earlier video without
        // a check.
        Presage.getInstance().start(getProvider().getAppId(), activity);

        video = new PresageOptinVideo(activity, new AdConfig(getProvider().getAppKey()));
        video.setOptinVideoCallback(this);
        video.load();
    }

    @Override
    public void showAd(final String zone)
    {
        if (video == null)
        {
            showFailed();
            return;
        }

        video.show();
    }

    @Override
    public boolean isAvailable(final String zone)
    {
        return super.isAvailable(zone) && video != null && video.isLoaded();
    }

    @Override
    public void updateProviderSDK(final ProviderUpdateAction updateAction, final Activity activity)
    {
        switch (updateAction)
        {
            case RESUME:
                initializeProviderSDK(activity, null);
                break;
            case DESTROY:
                video = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void stop()
    {
        video = null;
    }

    @Override
    public void onAdRewarded(final RewardItem reward)
    {
        rewardComplete();
    }

    @Override
    public void onAdNotAvailable()
    {
        if (reportNotAvailable)
        {
            reportNotAvailable = false;
            // This callback gives no error detail, so the reason passed on is an empty string.
            loadFail("");
        }
    }

    @Override
    public void onAdAvailable()
    {

    }

    @Override
    public void onAdLoaded()
    {
        loadSuccess();
    }

    @Override
    public void onAdNotLoaded()
    {
        // Clearing the flag here keeps any later onAdNotAvailable silent; this callback itself
        // always reports.
        reportNotAvailable = false;
        loadFail("");
    }

    @Override
    public void onAdDisplayed()
    {
        start();
    }

    @Override
    public void onAdClosed()
    {
        close();
    }

    @Override
    public void onAdError(final int errorCode)
    {
        // Every error code maps to showFailed, and the code itself is dropped.
        showFailed();
    }
}
