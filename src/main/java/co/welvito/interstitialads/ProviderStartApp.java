/*
 * Wraps the StartApp SDK for interstitial ads. init turns the shared context's targeting, mute
 * flag and GDPR consent into SDK settings, initializes the SDK, creates a StartAppAd and passes
 * the preferences to onAfterInit, which starts the first load. The same preferences are reused for
 * the reload after each show and for retries. onReceiveAd compares the received ad's kind with the
 * manager's requested type; on a mismatch it reports a failure and schedules a delayed reload,
 * counted by attemptNum. The display callbacks map one to one onto the base class's start, click,
 * close and showFailed.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.logger.AdsATALog;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.startapp.android.publish.common.model.AdPreferences;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ProviderStartApp extends InterstitialProviderBase implements AdDisplayListener, AdEventListener {
    protected StartAppAd mInterstitialAd;

    /**
     * The targeting built in init, kept for every later load.
     */
    protected AdPreferences mPreferences;

    /**
     * Counts mismatch retries since the last long delay. onReceiveAd resets it to 0 once
     * MAX_ATTEMPT_COUNT retries have been made.
     */
    private int attemptNum = 0;
    /**
     * With these values a run of mismatches retries ten times at 10-second intervals, then waits
     * 60 seconds once, and the cycle repeats.
     */
    private final static int MAX_ATTEMPT_COUNT = 10;
    private final static int RETRY_INTERVAL_SEC = 10;
    private final static int DELAY_INTERVAL_SEC = 60;

    protected ProviderStartApp(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager adsManager) {
        super(adType, provider, adsManager);
    }

    /**
     * Tries to load the SDK's main class by name; a ClassNotFoundException leaves the result
     * false.
     */
    protected static boolean isProviderInstalled() {
        boolean result = false;
        try {
            Class.forName("com.startapp.android.publish.adsCommon.StartAppSDK");
            result = true;
        } catch (ClassNotFoundException ignored) { }
        return result;
    }

    @Override
    protected void init(Activity activity, String zone) {
        WelviToContext context = interstitialAdsManager.getWelviToContext();
        String age = context.getTargetingParam("age");
        String keyWords = context.getTargetingParam("keywords");
        String gender = context.getTargetingParam("gender");
        String lat = context.getTargetingParam("latitude");
        String lng = context.getTargetingParam("longitude");

        AdPreferences preferences = new AdPreferences();

        if (lat != null) {
            preferences.setLatitude(Double.parseDouble(lat));
        }
        if (lng != null) {
            preferences.setLongitude(Double.parseDouble(lng));
        }
        if (age != null) {
            // Age is passed on as the raw string, while the coordinates are parsed to doubles
            // first.
            preferences.setAge(age);
        }
        if (keyWords != null) {
            preferences.setKeywords(keyWords);
        }
        if (gender != null && gender.equals("male")) {
            preferences.setGender(SDKAdPreferences.Gender.MALE);
        } else if (gender != null && gender.equals("female")) {
            preferences.setGender(SDKAdPreferences.Gender.FEMALE);
        }

        if (context.isMute()) {
            preferences.muteVideo();
        }

        // Runs only when GDPR applies. One flag, true only for CONSENT, is recorded for fine
        // location, coarse location and the EULA, each stamped with the current time.
        if (context.isGDPRApplicable()) {
            boolean consent;
            if (context.getGdprUserConsent() == GDPRUserConsent.CONSENT) {
                consent = true;
            } else {
                consent = false;
            }
            StartAppSDK.setUserConsent(activity, "ACCESS_FINE_LOCATION", System.currentTimeMillis(), consent);
            StartAppSDK.setUserConsent(activity, "ACCESS_COARSE_LOCATION", System.currentTimeMillis(), consent);
            StartAppSDK.setUserConsent(activity, "EULA", System.currentTimeMillis(), consent);
        }

        StartAppSDK.init(activity, getProvider().getAppKey(), getProvider().getAppId(), false);
        // Splash and automatic interstitials are switched off after SDK init, so ads appear only
        // through showAd.
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();

        mInterstitialAd = new StartAppAd(activity);
        // Stored before onAfterInit starts the load, so a retry scheduled from that load's
        // callback finds the preferences.
        mPreferences = preferences;

        onAfterInit(preferences);
    }

    /**
     * Hook that subclasses can override. By default it starts a load with this provider as the
     * event listener.
     */
    protected void onAfterInit(AdPreferences preferences) {
        mInterstitialAd.loadAd(preferences, this);
    }

    @Override
    public boolean isAvailable(String zone) {
        return super.isAvailable(zone) && mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    public void showAd(String zone) {
        if (mInterstitialAd == null) {
            showFailed();
        } else {
            // Starts the next load right after showing, with the targeting from init, so an ad can
            // be ready for the following request.
            mInterstitialAd.showAd(getProvider().getZone(zone), this);
            mInterstitialAd.loadAd(mPreferences, this);
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (mInterstitialAd == null) {
            return;
        }
        switch (action) {
            case PAUSE:
                mInterstitialAd.onPause();
                break;
            case RESUME:
                mInterstitialAd.onResume();
                break;
            case DESTROY:
            default:
                break;
        }
    }

    /**
     * Only drops the reference, without closing the ad. A later retry that sees null goes through
     * initializeProviderSDK again, and updateProviderSDK does nothing until then.
     */
    @Override
    public void stop() {
        mInterstitialAd = null;
    }

    @Override
    public void dismiss() {
        if (mInterstitialAd != null) {
            mInterstitialAd.close();
        }
    }

    /**
     * Reports the SDK's error message as a load failure; no retry is scheduled on this path.
     */
    @Override
    public void onFailedToReceiveAd(Ad ad) {
        loadFail(ad.getErrorMessage());
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Records the received kind: VIDEO becomes "video" and every other type becomes "image".
        mAdType = (ad.getType() == Ad.AdType.VIDEO) ? "video" : "image";
        String adType = interstitialAdsManager.getAdType();
        // A manager type of "interstitial" accepts either kind; any other type must match exactly.
        // For example, manager "video" with a received image ad fails and retries.
        if (!adType.equals("interstitial") && !adType.equals(mAdType)) {
            loadFail("AD TYPE DOES NOT MATCH");
            Runnable retryRunner = new Runnable() {
                @Override
                public void run() {
                    // If stop cleared the ad in the meantime, setup is redone on the context's
                    // current activity; otherwise the existing ad reloads with the stored
                    // preferences.
                    if (mInterstitialAd == null) {
                        initializeProviderSDK(interstitialAdsManager.getWelviToContext().getActivity(), null);
                    } else {
                        mInterstitialAd.loadAd(mPreferences, ProviderStartApp.this);
                    }
                }
            };

            // The retry runs on the main looper, like init, stop and the SDK's callbacks; no
            // thread is started for it.
            Handler handler = new Handler(Looper.getMainLooper());
            // Trace: while attemptNum is 0 to 9 it is incremented and the retry runs after 10 s.
            // At 10 it is reset to 0 and the retry runs after 60 s.
            if (attemptNum < MAX_ATTEMPT_COUNT) {
                attemptNum++;
                handler.postDelayed(retryRunner, TimeUnit.SECONDS.toMillis(RETRY_INTERVAL_SEC));
            } else {
                attemptNum = 0;
                handler.postDelayed(retryRunner, TimeUnit.SECONDS.toMillis(DELAY_INTERVAL_SEC));
            }
        } else {
            loadSuccess();
        }
    }

    @Override
    public void adClicked(Ad ad) {
        click();
    }

    @Override
    public void adDisplayed(Ad ad) {
        start();
    }

    @Override
    public void adHidden(Ad ad) {
        close();
    }

    @Override
    public void adNotDisplayed(Ad ad) {
        // showFailed is reported first; the reason is only logged, and a null ad logs an empty
        // reason.
        showFailed();
        String reason = ad != null ? ad.getNotDisplayedReason().toString() : "";
        AdsATALog.i(String.format("#PROVIDER =STARTAPP=(%s) AD NOT DISPLAYED REASON: %s", mAdType, reason));
    }
}
