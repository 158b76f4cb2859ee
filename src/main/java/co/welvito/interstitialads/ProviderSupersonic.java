/*
 * Drives the IronSource mediation SDK's interstitial unit through static IronSource calls only, so
 * SDK state and readiness are process-wide rather than per zone. init does its setup only when the
 * activity differs from the last one seen. It applies age and gender targeting, log forwarding and
 * GDPR consent, then onAfterInit registers the listener, initializes the SDK with the app id and
 * starts the first load. The listener reports load, show, click and close events to the base
 * class, and it starts a new load after each close.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ProviderSupersonic extends InterstitialProviderBase {
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    protected ProviderSupersonic(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager adsManager) {
        super(adType, provider, adsManager);
    }

    protected static boolean isProviderInstalled() {
        boolean result = false;
        try {
            Class.forName("com.ironsource.mediationsdk.IronSource");
            result = true;
        } catch (ClassNotFoundException ignored) { }
        return result;
    }

    @Override
    public void showAd(String zone) {
        // A zone with no mapped placement falls back to the SDK's default placement.
        String placement = getProvider().getZone(zone);
        if (placement == null) {
            IronSource.showInterstitial();
        } else {
            IronSource.showInterstitial(placement);
        }
    }

    @Override
    public boolean isAvailable(String zone) {
        // The zone does not affect readiness, because IronSource keeps a single interstitial ready
        // flag.
        return super.isAvailable(zone) && IronSource.isInterstitialReady();
    }

    @Override
    public int getMinAndroidApiVer() {
        return 23;
    }

    /**
     * No per-instance SDK object is held, so stop has nothing to clear.
     */
    @Override
    public void stop() {
    }

    @Override
    protected void init(Activity activity, String zone) {
        Activity oldActivity = mActivity.get();
        // A repeat init with the same live activity does nothing, so the targeting, listeners and
        // SDK init are not applied twice.
        if (oldActivity == null || !oldActivity.equals(activity)) {
            mActivity = new WeakReference<>(activity);

            WelviToContext context = interstitialAdsManager.getWelviToContext();
            String age = context.getTargetingParam("age");
            String gender = context.getTargetingParam("gender");

            // Age must parse as an int; gender is set only for an exact "male" or "female".
            if (age != null) {
                IronSource.setAge(Integer.parseInt(age));
            }
            if (gender != null && gender.equals("male")) {
                IronSource.setGender("male");
            } else if (gender != null && gender.equals("female")) {
                IronSource.setGender("female");
            }
            IronSource.setMediationType("WelviTo");
            // Every SDK log message goes to AdsATALog, but only while logging is enabled at the
            // moment that message arrives.
            IronSource.setLogListener(new LogListener() {
                @Override
                public void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel) {
                    if (WelviTo.isLoggingEnabled()) AdsATALog.i(message);
                }
            });

            if (context.isGDPRApplicable()) {
                // Consent is true only for CONSENT. When GDPR does not apply, no consent is set.
                IronSource.setConsent(context.getGdprUserConsent() == GDPRUserConsent.CONSENT);
            }

            onAfterInit(activity);
        }
    }

    /**
     * The listener is registered before IronSource.init, so callbacks from the first load reach
     * it. Subclasses can override this step.
     */
    protected void onAfterInit(Activity activity) {
        IronSource.setInterstitialListener(mInterstitialListener);
        IronSource.init(activity, getProvider().getAppId(), IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Pause and resume are forwarded with the activity passed in here, not the stored one, and
        // run even before init.
        switch (action) {
            case RESUME:
                IronSource.onResume(activity);
                break;
            case PAUSE:
                IronSource.onPause(activity);
                break;
            case DESTROY:
            default:
                break;
        }
    }

    /**
     * Kept in a field, so the same listener instance is registered on each onAfterInit.
     */
    private com.ironsource.mediationsdk.sdk.InterstitialListener mInterstitialListener =
            new com.ironsource.mediationsdk.sdk.InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    loadSuccess();
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    loadFail(ironSourceError.getErrorMessage());
                }

                // Not reported; start is sent from onInterstitialAdShowSucceeded instead.
                @Override
                public void onInterstitialAdOpened() {
                }

                @Override
                public void onInterstitialAdClosed() {
                    // Loads again right after close, so the global ready flag can become true for
                    // the next show.
                    close();
                    IronSource.loadInterstitial();
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                    start();
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError error) {
                    showFailed();
                }

                @Override
                public void onInterstitialAdClicked() {
                    click();
                }
            };
}
