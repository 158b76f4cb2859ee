/*
 * Wraps AppLovin's incentivized interstitial as a provider, with this object serving as its own
 * load, display, reward and playback listener. init builds the ad for a new activity and preloads
 * one when none is ready, and showAd shows it on the remembered activity. Load results map to
 * loadSuccess or loadFail, playback start to start, hiding to close, and a fully watched video to
 * rewardComplete. The server-side reward callbacks do nothing.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ProviderAppLovin extends InterstitialProviderBase implements AppLovinAdDisplayListener,
        AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener
{
    /**
     * Null before init and after stop. While it is null, showAd fails, updates are ignored and
     * init takes the rebuild branch.
     */
    private AppLovinIncentivizedInterstitial mInterstitialAd;
    /**
     * Weak so the activity is not kept alive. A collected activity forces a rebuild in init and
     * makes showAd fail.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public ProviderAppLovin(final String adType, final Map<String, AdProviderDTO> provider, final InterstitialAdsManager interstitialAdsManager)
    {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Returns false when the AppLovin SDK class cannot be found by name on the classpath.
     */
    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName("com.applovin.sdk.AppLovinSdk");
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
        final Activity oldActivity = mActivity.get();

        // The rebuild condition is the same as in the AdMob provider: the activity was collected,
        // the activity changed, or there is no ad.
        if (oldActivity == null || !oldActivity.equals(activity) || mInterstitialAd == null)
        {
            mActivity = new WeakReference<>(activity);

            co.welvito.interstitialads.ProviderAppLovin.checkKey(activity);

            AppLovinSdk.initializeSdk(activity);

            // Mute follows the WelviTo context and is set on the application-wide SDK instance.
            AppLovinSdk.getInstance(activity.getApplicationContext()).getSettings().setMuted(interstitialAdsManager.getWelviToContext().isMute());

            // The ad is created for this activity, and the same activity is later used by showAd.
            mInterstitialAd = AppLovinIncentivizedInterstitial.create(activity);
        }

        // A preload is requested only when no ad is ready to display; this object receives the
        // result through adReceived or failedToReceiveAd.
        if (!isAvailable(null))
        {
            mInterstitialAd.preload(this);
        }
    }

    @Override
    public boolean isAvailable(final String zone)
    {
        return super.isAvailable(zone) && mInterstitialAd != null && mInterstitialAd.isAdReadyToDisplay();
    }

    @Override
    public void showAd(final String zone)
    {
        if (mInterstitialAd == null)
        {
            showFailed();
            return;
        }

        // If the weakly held activity was collected, the show is reported as failed instead of
        // being attempted.
        final Activity activity = mActivity.get();
        if (activity != null)
        {
            // This object is passed as the reward, playback and display listener all at once.
            mInterstitialAd.show(activity, this, this, this);
        }
        else
        {
            showFailed();
        }
    }

    @Override
    public void updateProviderSDK(final ProviderUpdateAction updateAction, final Activity activity)
    {
        if (mInterstitialAd == null)
        {
            return;
        }

        switch (updateAction)
        {
            case RESUME:
                // RESUME re-runs initialization with no zone; other actions are ignored.
                initializeProviderSDK(activity, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void stop()
    {
        // Only the reference is dropped. A null ad makes the next init create and preload a fresh
        // one.
        mInterstitialAd = null;
    }

    @Override
    public void dismiss()
    {
        if (mInterstitialAd != null)
        {
            mInterstitialAd.dismiss();
        }
    }

    @Override
    public void adReceived(final AppLovinAd ad)
    {
        loadSuccess();
    }

    @Override
    public void failedToReceiveAd(final int errorCode)
    {
        loadFail(String.valueOf(errorCode));
    }

    @Override
    public void adDisplayed(final AppLovinAd ad)
    {

    }

    @Override
    public void adHidden(final AppLovinAd ad)
    {
        close();
    }

    @Override
    public void videoPlaybackBegan(final AppLovinAd ad)
    {
        start();
    }

    @Override
    public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched)
    {
        // A partly watched video grants nothing; percentViewed is not used.
        if (fullyWatched)
        {
            rewardComplete();
        }
    }

    @Override
    public void userDeclinedToViewAd(final AppLovinAd ad)
    {

    }

    /**
     * Server-side validation results, quota and rejection callbacks are not acted on. The reward
     * depends only on full playback.
     */
    @Override
    public void userRewardVerified(final AppLovinAd ad, final Map response)
    {

    }

    @Override
    public void userOverQuota(final AppLovinAd ad, final Map response)
    {

    }

    @Override
    public void userRewardRejected(final AppLovinAd ad, final Map response)
    {

    }

    @Override
    public void validationRequestFailed(final AppLovinAd ad, final int errorCode)
    {
        
    }
}
