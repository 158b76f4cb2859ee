/*
 * Wraps the Smaato interstitial SDK as a real-time-bidding provider. init builds one Interstitial
 * for the current activity, sets its publisher id, ad-space id and user targeting from the shared
 * context, and starts a load. The SDK's listener callbacks then report back to the base class
 * through successInitRTBProvider, failureInitRTBProvider, start, close and click. A load failure,
 * a close or a landing-page open destroys the Interstitial and clears the field, so the next init
 * sees null and builds a fresh one.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ProviderSmaato extends InterstitialProviderBase implements InterstitialAdListener {
    /**
     * Starts as an empty reference, so the first init's get() returns null and takes the build
     * branch.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private Interstitial mInterstitialAd;

    ProviderSmaato(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager adsManager) {
        super(adType, provider, adsManager);
    }

    /**
     * Tries to load the SDK's Interstitial class by name; a ClassNotFoundException leaves the
     * result false.
     */
    static boolean isProviderInstalled() {
        boolean result = false;
        try {
            Class.forName("com.smaato.soma.interstitial.Interstitial");
            result = true;
        } catch (ClassNotFoundException ignored) { }
        return result;
    }

    /**
     * Uses the zone's mapped value when the provider has one, otherwise the app key. Either value
     * later goes through Integer.parseInt, so it must be a plain decimal integer.
     */
    private String getSpaceId(String zone) {
        String adSpaceId = getProvider().getZone(zone);
        if (adSpaceId == null) {
            adSpaceId = getProvider().getAppKey();
        }
        return adSpaceId;
    }

    @Override
    protected void init(Activity activity, String zone) {
        Activity oldActivity = mActivity.get();
        // Rebuilds only when the activity changed, was collected, or a callback cleared the ad. A
        // repeat call with the same live activity and ad goes straight to the load check below.
        if (oldActivity == null || !oldActivity.equals(activity) || mInterstitialAd == null) {
            mActivity = new WeakReference<>(activity);

            // Releases the previous Interstitial before the field is overwritten, because the
            // field is the only handle to it.
            destroy();

            mInterstitialAd = new Interstitial(activity);
            mInterstitialAd.setInterstitialAdListener(this);

            // parseInt throws NumberFormatException for a non-integer app id or space id. In that
            // case the new Interstitial is already assigned when the exception leaves init.
            mInterstitialAd.getAdSettings().setPublisherId(Integer.parseInt(getProvider().getAppId()));
            mInterstitialAd.getAdSettings().setAdspaceId(Integer.parseInt(getSpaceId(zone)));

            WelviToContext context = interstitialAdsManager.getWelviToContext();
            String age = context.getTargetingParam("age");
            String interests = context.getTargetingParam("interests");
            String keyWords = context.getTargetingParam("keywords");
            String gender = context.getTargetingParam("gender");
            String lat = context.getTargetingParam("latitude");
            String lng = context.getTargetingParam("longitude");

            // Each targeting value is applied only when present. Age must parse as an int and the
            // coordinates as doubles.
            if (age != null) {
                mInterstitialAd.getUserSettings().setAge(Integer.parseInt(age));
            }
            if (lat != null) {
                mInterstitialAd.getUserSettings().setLatitude(Double.parseDouble(lat));
            }
            if (lng != null) {
                mInterstitialAd.getUserSettings().setLongitude(Double.parseDouble(lng));
            }
            // Gender is matched exactly and case-sensitively. Any other value, such as "Male",
            // leaves it unset.
            if (gender != null && gender.equals("male")) {
                mInterstitialAd.getUserSettings().setUserGender(UserSettings.Gender.MALE);
            } else if (gender != null && gender.equals("female")) {
                mInterstitialAd.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
            }
            if (interests != null) {
                mInterstitialAd.getUserSettings().setSearchQuery(interests);
            }
            if (keyWords != null) {
                mInterstitialAd.getUserSettings().setKeywordList(keyWords);
            }
        }

        // Starts a load unless isAvailable already reports a ready ad, so a second init does not
        // throw away a ready one.
        if (!isAvailable(null)) {
            mInterstitialAd.asyncLoadNewBanner();
        }
    }

    @Override
    public boolean isAvailable(String zone) {
        return super.isAvailable(zone) && mInterstitialAd != null && mInterstitialAd.isInterstitialReady();
    }

    @Override
    public void showAd(String zone) {
        if (mInterstitialAd == null) {
            showFailed();
        } else {
            mInterstitialAd.show();
            // After show, if the weak reference still holds the activity, the activity and zone
            // are passed back to initializeProviderSDK.
            Activity activity = mActivity.get();
            if (activity != null) {
                initializeProviderSDK(activity, zone);
            }
        }
    }

    /**
     * Only DESTROY acts here; PAUSE and RESUME are ignored, and nothing happens when no ad exists.
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (mInterstitialAd == null) {
            return;
        }
        switch (action) {
            case DESTROY:
                destroy();
                break;
            case PAUSE:
            case RESUME:
            default:
                break;
        }
    }

    @Override
    public void stop() {
        destroy();
    }

    private void destroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public void onFailedToLoadAd() {
        // Clearing the ad means the next init builds a new Interstitial instead of reusing the
        // failed one.
        destroy();
        failureInitRTBProvider("");
    }

    @Override
    public void onReadyToShow() {
        successInitRTBProvider();
    }

    @Override
    public void onWillClose() {
        destroy();
        close();
    }

    @Override
    public void onWillOpenLandingPage() {
        // Opening the landing page also ends this ad: it is destroyed and then reported as a
        // click.
        destroy();
        click();
    }

    @Override
    public void onWillShow() {
        start();
    }

    /**
     * Marks this provider as RTB. Its load outcome is reported through the RTB success and failure
     * calls rather than loadSuccess and loadFail.
     */
    @Override
    public boolean isRTB() {
        return true;
    }
}
