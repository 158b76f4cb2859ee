/*
 * Shared lifecycle for interstitial ad providers: initializeProviderSDK runs a subclass's init on
 * the UI thread, and subclasses report SDK events through the protected helpers. Those helpers
 * move initializationState and pass each event on to the InterstitialAdsManager. A failure sets
 * state 2 and asks the manager to start the next provider, so providers are tried in a chain. RTB
 * subclasses report through successInitRTBProvider and failureInitRTBProvider, which add a manager
 * call carrying the last activity, held by weak reference.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.os.Build;

import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class InterstitialProviderBase implements InterstitialProvider {
    /**
     * Held weakly so a stored provider does not keep a finished activity alive; get() can return
     * null, and that null is passed to the RTB manager callbacks.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    protected String mAdType = "interstitial";
    protected int initializationState = 0; //0-none; 1-initializing; 2-failed state; 3-success state
    protected Map<String, AdProviderDTO> provider;
    protected AdProviderDTO providerDTO;
    protected InterstitialAdsManager interstitialAdsManager;

    protected InterstitialProviderBase(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        mAdType = adType;
        this.provider = provider;
        // Picks this provider's own settings out of the shared map by ad type; the whole map is
        // kept too, because a subclass may read the other types' entries.
        this.providerDTO = provider.get(adType);
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public AdProviderDTO getProvider() {
        return providerDTO;
    }

    @Override
    public boolean isAvailable(String zone) {
        // Subclasses add their own ad checks on top of this; here only state 3, set by
        // loadSuccess, counts as available.
        return initializationState == 3;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String zone) {

        mActivity = new WeakReference<Activity>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A platform that is too old fails through loadFail before the SDK is touched, so
                // the manager moves on to the next provider.
                if (Build.VERSION.SDK_INT < getMinAndroidApiVer()) {
                    loadFail(String.format("%s support only android api %s or higher", getProvider().getProviderName(), String.valueOf(getMinAndroidApiVer())));
                    return;
                }
                try {
                    init(activity, zone);
                    AdsATALog.i(String.format("#PROVIDER =%s=(%s) INSTANTIATED", getProvider().getProviderName(), mAdType));
                    // Only a state still at 0 becomes 1, so a loadSuccess or loadFail that init
                    // fired synchronously is not overwritten.
                    if (initializationState == 0) {
                        initializationState = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash(InterstitialProviderBase.this);
                    if (initializationState != 2) {
                        initializationState = 2;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                } catch (Error e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash(InterstitialProviderBase.this);
                    if (initializationState != 2) {
                        initializationState = 2;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public String getAdType() {
        return mAdType;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    protected abstract void init(Activity activity, String zone);

    @Override
    public boolean isRTB() {
        return false;
    }

    @Override
    public int getSupportedGooglePlayServicesMajorVersion() {
        return 10;
    }

    @Override
    public int getMinAndroidApiVer() {
        return 14;
    }

    protected void loadSuccess() {
        initializationState = 3;
        interstitialAdsManager.providerLoadedSuccess(this, mAdType);
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD AVAILABLE ", getProvider().getProviderName(), mAdType));
        // When the manager reports that this is the first ad load, the load is also announced with
        // this provider's name.
        if (interstitialAdsManager.isFirstAdLoad()) {
            interstitialAdsManager.notifyFirstInterstitialLoad(getProvider().getProviderName());
        }
    }

    protected void loadFail(String error) {
        // The next provider is started only on the transition into state 2; a repeated failure
        // while already failed just logs, so one provider does not advance the chain twice in a
        // row.
        if (initializationState != 2) {
            initializationState = 2;
            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD UNAVAILABLE. Error code: %s", getProvider().getProviderName(), mAdType, error));
    }

    protected void start() {
        interstitialAdsManager.notifyInterstitialStarted(mAdType, getProvider().getProviderName());
    }

    protected void close() {
        interstitialAdsManager.notifyInterstitialClosed(mAdType, getProvider().getProviderName());
    }

    protected void click() {
        interstitialAdsManager.notifyInterstitialClicked(this);
    }

    protected void rewardComplete() {
        interstitialAdsManager.notifyRewardedCompleted(getProvider().getProviderName());
    }

    protected void showFailed() {
        // Show failures bypass the manager and go straight to the app's listener, and only if one
        // is registered.
        InterstitialListener interstitialListener = interstitialAdsManager.getWelviToContext().getInterstitialListener();
        if (interstitialListener != null) {
            interstitialListener.onInterstitialFailedToShow(mAdType);
        }
    }

    public void successInitRTBProvider() {
        // State and the standard success report come first, then the RTB-specific manager call.
        loadSuccess();
        interstitialAdsManager.successInitRTBProvider(mActivity.get(), this, mAdType);
    }

    public void failureInitRTBProvider(String error) {
        loadFail(error);
        interstitialAdsManager.failureInitRTBProvider(mActivity.get(), this, mAdType);
    }

    @Override
    public int getRtbProviderId() {
        return 0;
    }
}
