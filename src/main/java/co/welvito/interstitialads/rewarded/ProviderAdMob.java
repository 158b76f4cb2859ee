/*
 * Wraps AdMob's rewarded video ad as a provider. init builds the ad for an activity when needed,
 * and loadNextAd then requests an ad unless one is ready. The anonymous listener turns SDK
 * callbacks into the base class's loadSuccess, loadFail, start, close, click and rewardComplete
 * calls. mIsRewardedVideoLoading, guarded by mLock, keeps at most one request in flight:
 * loadNextAd sets it, and the load callbacks and stop clear it. A RESUME update re-runs
 * initialization through initializeProviderSDK, and stop destroys the ad.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

public class ProviderAdMob extends InterstitialProviderBase
{
    /**
     * Guards mIsRewardedVideoLoading, which is written from the loading path, from SDK callbacks
     * and from stop().
     */
    private final Object mLock = new Object();
    /**
     * Null before init and after stop; while it is null, showAd reports a failure and isAvailable
     * returns false.
     */
    private RewardedVideoAd mRewardedAd;
    /**
     * True from the moment loadNextAd starts a request until the SDK reports a load result or stop
     * runs. It is read and written only inside synchronized(mLock).
     */
    private boolean mIsRewardedVideoLoading;
    /**
     * Held weakly so the provider does not keep the activity alive. An empty reference sends init
     * down the rebuild branch.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public ProviderAdMob(final String adType, final Map<String, AdProviderDTO> provider, final InterstitialAdsManager interstitialAdsManager)
    {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Returns false when the Google Mobile Ads rewarded-video class cannot be found by name on the
     * classpath.
     */
    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName("com.google.android.gms.ads.reward.RewardedVideoAd");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Both load callbacks clear the loading flag before reporting the outcome. A load started in
     * response to loadSuccess or loadFail is therefore not turned away by loadNextAd.
     */
    private RewardedVideoAdListener adListener = new RewardedVideoAdListener()
    {
        @Override
        public void onRewardedVideoAdLoaded()
        {
            synchronized (mLock)
            {
                mIsRewardedVideoLoading = false;
            }

            loadSuccess();
        }

        @Override
        public void onRewardedVideoAdOpened()
        {
        }

        @Override
        public void onRewardedVideoStarted()
        {
            start();
        }

        @Override
        public void onRewardedVideoAdClosed()
        {
            close();
        }

        @Override
        public void onRewarded(RewardItem reward)
        {
            rewardComplete();
        }

        @Override
        public void onRewardedVideoAdLeftApplication()
        {
            click();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode)
        {
            synchronized (mLock)
            {
                mIsRewardedVideoLoading = false;
            }

            loadFail(String.valueOf(errorCode));
        }

        // Has no @Override and does nothing. The reward is granted only from onRewarded.
        public void onRewardedVideoCompleted()
        {

        }
    };

    @Override
    public void showAd(final String zone)
    {
        // Calling this before init or after stop reports showFailed instead of throwing.
        if (mRewardedAd == null)
        {
            showFailed();
            return;
        }

        mRewardedAd.show();
    }

    @Override
    public boolean isAvailable(final String zone)
    {
        // Needs the base check, a live ad object and a loaded ad. A null ad makes this false
        // rather than throwing.
        return super.isAvailable(zone) && mRewardedAd != null && mRewardedAd.isLoaded();
    }

    @Override
    protected void init(final Activity activity, final String zoneName)
    {
        final Activity oldActivity = mActivity.get();
        // The ad is rebuilt when the remembered activity was collected, differs from the new one,
        // or the ad was destroyed. Otherwise the existing ad and listener are kept and only a
        // reload is considered.
        if (oldActivity == null || !oldActivity.equals(activity) || mRewardedAd == null)
        {
            mActivity = new WeakReference<>(activity);

            MobileAds.initialize(activity);
            // The mute state is read from the WelviTo context only when the ad is rebuilt.
            MobileAds.setAppMuted(interstitialAdsManager.getWelviToContext().isMute());
            mRewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
            mRewardedAd.setRewardedVideoAdListener(adListener);
        }

        // isAvailable(null) checks with no zone. When no ad is loaded a request is made, and
        // loadNextAd itself skips the request if one is already in flight.
        if (!isAvailable(null))
        {
            loadNextAd();
        }
    }

    /**
     * Builds an AdRequest from the WelviTo targeting parameters and loads it. The check and the
     * set of the flag happen under one lock, so two callers cannot both start a request.
     */
    private void loadNextAd()
    {
        synchronized (mLock)
        {
            if (!mIsRewardedVideoLoading)
            {
                mIsRewardedVideoLoading = true;

                if (mRewardedAd != null)
                {
                    final WelviToContext welviToContext = interstitialAdsManager.getWelviToContext();
                    final String birthday = welviToContext.getTargetingParam("birthday");
                    final String gender = welviToContext.getTargetingParam("gender");
                    final String latitude = welviToContext.getTargetingParam("latitude");
                    final String longitude = welviToContext.getTargetingParam("longitude");

                    final AdRequest.Builder builder = new AdRequest.Builder();
                    // A null date leaves the birthday off the request.
                    final Date birthdayDate = TargetingParam.birthdayToDate(birthday);

                    if (birthdayDate != null)
                    {
                        builder.setBirthday(birthdayDate);
                    }

                    // Only the exact lowercase strings "female" and "male" set a gender. Any other
                    // value, including null, sends none; for example, "Male" sends no gender.
                    if (gender != null && gender.equals("female"))
                    {
                        builder.setGender(AdRequest.GENDER_FEMALE);
                    }
                    else if (gender != null && gender.equals("male"))
                    {
                        builder.setGender(AdRequest.GENDER_MALE);
                    }

                    // A null location leaves the location off the request.
                    final Location location = TargetingParam.getLocation(latitude, longitude);

                    if (location != null)
                    {
                        builder.setLocation(location);
                    }

                    final Bundle bundle = new Bundle();

                    // The flag reaches the AdMob adapter as a network extras bundle attached to
                    // the request.
                    bundle.putBoolean("_noRefresh", true);

                    final AdRequest adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

                    // The provider's app id is passed as the first argument of loadAd.
                    mRewardedAd.loadAd(getProvider().getAppId(), adRequest);
                }
            }
        }
    }

    @Override
    public void updateProviderSDK(final ProviderUpdateAction updateAction, final Activity activity)
    {
        // Before init or after stop there is no ad, so updates are ignored.
        if (mRewardedAd == null)
        {
            return;
        }

        switch (updateAction)
        {
            case RESUME:
                // RESUME re-runs initialization through the base class with no zone; other actions
                // do nothing here.
                initializeProviderSDK(activity, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void stop()
    {
        if (mRewardedAd != null)
        {
            // The ad is destroyed with the context from the WelviTo context, not with the
            // remembered activity.
            mRewardedAd.destroy(interstitialAdsManager.getWelviToContext().getContext());
            mRewardedAd = null;
        }

        // A destroyed ad reports no more, so a load still in flight is no longer waited for.
        synchronized (mLock)
        {
            mIsRewardedVideoLoading = false;
        }
    }
}
