/*
 * Wraps Smaato rewarded video as a real-time bidding provider. init builds a RewardedVideo for a
 * new activity, sets the publisher id, adspace id and user targeting from the WelviTo context, and
 * requests an ad. Readiness and load failure go through successInitRTBProvider and
 * failureInitRTBProvider instead of loadSuccess and loadFail. After a show, initialization runs
 * again on the remembered activity. The landing-page, close and load-failure callbacks drop the
 * video, so the next init rebuilds it.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialProviderBase;

import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.video.RewardedVideo;
import com.smaato.soma.video.RewardedVideoListener;

import java.lang.ref.WeakReference;
import java.util.Map;

@SuppressWarnings("unused")
public class ProviderSmaato extends InterstitialProviderBase implements RewardedVideoListener
{
    /**
     * Null before init and after destroy; a null value sends init down the rebuild branch.
     */
    private RewardedVideo rewardedVideo;
    /**
     * Weak reference to the last init activity, also used by showAd to re-initialize after a show.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public ProviderSmaato(final String adType, final Map<String, AdProviderDTO> provider, final InterstitialAdsManager interstitialAdsManager)
    {
        super(adType, provider, interstitialAdsManager);
    }

    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName("com.smaato.soma.video.RewardedVideo");

            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    @Override
    public void showAd(final String zone)
    {
        if (rewardedVideo == null)
        {
            showFailed();
            return;
        }

        rewardedVideo.show();

        // After showing, initialization runs again with the shown zone. If the activity was
        // collected, this step is skipped.
        final Activity activity = mActivity.get();
        if (activity != null)
        {
            initializeProviderSDK(activity, zone);
        }
    }

    @Override
    public void updateProviderSDK(final ProviderUpdateAction updateAction, final Activity activity)
    {
        if (rewardedVideo == null)
        {
            return;
        }

        switch (updateAction)
        {
            // Only DESTROY is handled; RESUME and the other actions are ignored.
            case DESTROY:
                destroy();
                break;
            default:
                break;
        }
    }

    @Override
    public void stop()
    {
        destroy();
    }

    /**
     * Only clears the reference. This makes isAvailable false and forces the next init to build a
     * new video.
     */
    private void destroy()
    {
        if (rewardedVideo != null)
        {
            rewardedVideo = null;
        }
    }

    /**
     * Uses the zone's configured space id, or the app key when the zone has none. For example, a
     * zone with no entry loads from the adspace id given by the app key.
     */
    private String getSpaceId(final String zone)
    {
        final String spaceId = getProvider().getZone(zone);

        return (spaceId == null) ? getProvider().getAppKey() : spaceId;
    }

    @Override
    protected void init(final Activity activity, final String zoneName)
    {
        final Activity oldActivity = mActivity.get();
        if (oldActivity == null || !oldActivity.equals(activity) || rewardedVideo == null)
        {
            mActivity = new WeakReference<>(activity);

            destroy();

            rewardedVideo = new RewardedVideo(activity);
            rewardedVideo.setRewardedVideoListener(this);

            // Both ids are parsed with Integer.parseInt, so a non-numeric app id or space id
            // throws NumberFormatException here.
            rewardedVideo.getAdSettings().setPublisherId(Integer.parseInt(getProvider().getAppId()));
            rewardedVideo.getAdSettings().setAdspaceId(Integer.parseInt(getSpaceId(zoneName)));

            final WelviToContext welviToContext = interstitialAdsManager.getWelviToContext();

            final String age = welviToContext.getTargetingParam("age");
            final String interests = welviToContext.getTargetingParam("interests");
            final String keywords = welviToContext.getTargetingParam("keywords");
            final String gender = welviToContext.getTargetingParam("gender");
            final String latitude = welviToContext.getTargetingParam("latitude");
            final String longitude = welviToContext.getTargetingParam("longitude");

            if (age != null)
            {
                // Age, latitude and longitude are parsed from strings; a null value is skipped,
                // but a non-numeric one throws.
                rewardedVideo.getUserSettings().setAge(Integer.parseInt(age));
            }

            if (latitude != null)
            {
                rewardedVideo.getUserSettings().setLatitude(Double.parseDouble(latitude));
            }

            if (longitude != null)
            {
                rewardedVideo.getUserSettings().setLongitude(Double.parseDouble(longitude));
            }

            // Gender is set only for the exact lowercase strings "male" and "female".
            if (gender != null && gender.equals("male"))
            {
                rewardedVideo.getUserSettings().setUserGender(UserSettings.Gender.MALE);
            }
            else if (gender != null && gender.equals("female"))
            {
                rewardedVideo.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
            }

            if (interests != null)
            {
                // The interests parameter is sent as the search query, and keywords as the keyword
                // list.
                rewardedVideo.getUserSettings().setSearchQuery(interests);
            }

            if (keywords != null)
            {
                rewardedVideo.getUserSettings().setKeywordList(keywords);
            }
        }

        if (!isAvailable(null))
        {
            rewardedVideo.asyncLoadNewBanner();
        }
    }

    @Override
    public boolean isAvailable(final String zone)
    {
        // No loaded-state check: once the base check passes, any existing video object counts as
        // available.
        return super.isAvailable(zone) && rewardedVideo != null;
    }

    @Override
    public void onRewardedVideoStarted()
    {
        start();
    }

    @Override
    public void onRewardedVideoCompleted()
    {
        rewardComplete();
    }

    @Override
    public void onReadyToShow()
    {
        // Readiness is reported through the RTB path.
        successInitRTBProvider();
    }

    @Override
    public void onWillShow()
    {
    }

    @Override
    public void onWillOpenLandingPage()
    {
        // Dropping the video here and on close means the next init builds a new one.
        destroy();

        click();
    }

    @Override
    public void onWillClose()
    {
        destroy();

        close();
    }

    @Override
    public void onFailedToLoadAd()
    {
        destroy();

        // The SDK gives no error detail, so the RTB failure carries an empty reason.
        failureInitRTBProvider("");
    }

    @Override
    public boolean isRTB()
    {
        return true;
    }

    @Override
    public void onFirstQuartileCompleted()
    {

    }

    @Override
    public void onSecondQuartileCompleted()
    {

    }

    @Override
    public void onThirdQuartileCompleted()
    {

    }
}
