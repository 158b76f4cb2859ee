package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MoPub interstitial; the provider's app key is the ad unit. The interstitial is created only after
 * the shared MoPub SDK initialization has finished.
 */
public class ProviderMoPub extends InterstitialProviderBase implements SdkInitializationListener, MoPubInterstitial.InterstitialAdListener {

    private MoPubInterstitial mInterstitial;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public ProviderMoPub(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    /**
     * Looked up by name, so the check needs no link against MoPub; false when the MoPub library is
     * not in the app.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.mobileads.MoPubInterstitial");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void init(Activity activity, String zone) {
        Activity oldActivity = mActivity.get();
        boolean sameActivity = oldActivity != null && oldActivity.equals(activity);
        // A MoPubInterstitial is bound to its activity, so a new activity gets a new one.
        if (!sameActivity && mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        // Held weakly so this adapter does not keep a finished activity alive; if it is collected
        // before initialization finishes, the load fails.
        mActivity = new WeakReference<>(activity);

        // The SDK is initialized once per process; the shared listener calls back every adapter
        // that waits for it, banner and native included.
        if (!MoPub.isSdkInitialized()) {
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getProvider().getAppKey()).build();
            SingleSdkInitializationListener listener = SingleSdkInitializationListener.getInstance();
            // Added before initializeSdk, so a callback that comes during that call still finds
            // this adapter.
            listener.addListener(this);
            MoPub.initializeSdk(activity, sdkConfiguration, listener);
        } else {
            onInitializationFinished();
        }
    }

    @Override
    public void onInitializationFinished() {
        Activity activity = mActivity.get();
        if (activity == null) {
            loadFail("activity is gone");
            return;
        }
        if (mInterstitial == null) {
            mInterstitial = new MoPubInterstitial(activity, getProvider().getAppKey());
            mInterstitial.setInterstitialAdListener(this);
        }
        // A resume keeps an ad that is already waiting.
        if (!isAvailable(null)) {
            mInterstitial.load();
        }
    }

    @Override
    public boolean isAvailable(String zone) {
        // False until onInitializationFinished has created the interstitial, and false while the
        // base check fails even if MoPub has an ad ready.
        return super.isAvailable(zone) && mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    public void showAd(String zone) {
        // show() returns false when no ad is ready.
        if (mInterstitial == null || !mInterstitial.show()) {
            showFailed();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // A RESUME before the interstitial exists does nothing, so it never starts initialization.
        if (mInterstitial == null) {
            return;
        }
        switch (action) {
            case RESUME:
                initializeProviderSDK(activity, null);
                break;
            case DESTROY:
                // After DESTROY, the next onInitializationFinished builds a new interstitial,
                // because the field is null.
                mInterstitial.destroy();
                mInterstitial = null;
                break;
        }
    }

    @Override
    public void stop() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        loadSuccess();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // MoPub's error code text is the only failure detail passed on.
        loadFail(errorCode.toString());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        start();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        click();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        close();
        // The next ad is requested as soon as this one is dismissed, so another is ready for the
        // following show.
        interstitial.load();
    }

    /**
     * MoPub is initialized once per process and calls back only the listener of the
     * initializeSdk call that started it, so every MoPub adapter (interstitial, banner, native) adds itself here
     * and passes this one instance to MoPub.initializeSdk. The finished initialization is passed on
     * once to every listener added.
     */
    public static class SingleSdkInitializationListener implements SdkInitializationListener {
        private static SingleSdkInitializationListener instance;

        private final List<SdkInitializationListener> listeners = new ArrayList<>();

        private SingleSdkInitializationListener() {
        }

        public static SingleSdkInitializationListener getInstance() {
            if (instance == null) {
                instance = new SingleSdkInitializationListener();
            }
            return instance;
        }

        public void addListener(SdkInitializationListener listener) {
            // Duplicates are kept: an adapter added twice before the SDK finishes is called back
            // twice.
            listeners.add(listener);
        }

        @Override
        public void onInitializationFinished() {
            // The list is emptied first: adapters that start later find the SDK initialized and
            // go on by themselves.
            List<SdkInitializationListener> waiting = new ArrayList<>(listeners);
            listeners.clear();
            // The loop runs over the copy, so a listener may call addListener from its callback
            // without a ConcurrentModificationException.
            for (SdkInitializationListener listener : waiting) {
                listener.onInitializationFinished();
            }
        }
    }
}
