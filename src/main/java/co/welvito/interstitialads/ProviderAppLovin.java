package co.welvito.interstitialads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * AppLovin interstitial. AppLovin takes its SDK key from the app manifest rather than from the
 * server, so checkKey is shared with the rewarded and native AppLovin providers.
 */
public final class ProviderAppLovin extends InterstitialProviderBase implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener {

    private AppLovinSdk mSdk;
    private AppLovinInterstitialAdDialog mInterstitialDialog;
    /**
     * The loaded ad waiting to be shown; an AppLovin ad is shown once, so showAd clears it.
     */
    private AppLovinAd mAd;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    public ProviderAppLovin(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.applovin.adview.AppLovinInterstitialAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks for the SDK key in the manifest meta-data "applovin.sdk.key". A missing key is only
     * logged, the way WelviToContext reports missing meta-data.
     */
    public static void checkKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A key stored as a non-string value also reads as null and is reported as missing.
            if (bundle == null || bundle.getString("applovin.sdk.key") == null) {
                Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: applovin.sdk.key");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
    }

    @Override
    protected void init(Activity activity, String zone) {
        Activity oldActivity = mActivity.get();
        // Activity does not override equals, so a recreated activity counts as a new one.
        boolean sameActivity = oldActivity != null && oldActivity.equals(activity);
        // The dialog is rebuilt for a new activity or after stop(); the SDK is initialised on that
        // same path, after the key check.
        if (!sameActivity || mInterstitialDialog == null) {
            // A weak reference, so a destroyed activity is not held. When get() later returns
            // null, the next init rebuilds everything.
            mActivity = new WeakReference<>(activity);

            checkKey(activity);
            AppLovinSdk.initializeSdk(activity);
            mSdk = AppLovinSdk.getInstance(activity);
            // Mute is read only when the dialog is rebuilt; a later change takes effect on the
            // next rebuild.
            mSdk.getSettings().setMuted(interstitialAdsManager.getWelviToContext().isMute());

            mInterstitialDialog = AppLovinInterstitialAd.create(mSdk, activity);
            mInterstitialDialog.setAdDisplayListener(this);
            mInterstitialDialog.setAdClickListener(this);
        }

        // A resume keeps an ad that is already waiting.
        if (!isAvailable(null)) {
            loadNextAd();
        }
    }

    private void loadNextAd() {
        if (mInterstitialDialog != null) {
            // mSdk is assigned together with the dialog in init, so this check also covers mSdk.
            // After stop the call is skipped.
            mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
        }
    }

    @Override
    public boolean isAvailable(String zone) {
        // Needs the base rules and an ad waiting to be shown.
        return super.isAvailable(zone) && mAd != null;
    }

    @Override
    public void showAd(String zone) {
        if (mInterstitialDialog == null || mAd == null) {
            showFailed();
            return;
        }
        // Cleared before rendering, so a second showAd during the display fails instead of showing
        // the same ad again.
        AppLovinAd ad = mAd;
        mAd = null;
        mInterstitialDialog.showAndRender(ad);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Does nothing before the first init or after stop.
        if (mInterstitialDialog == null) {
            return;
        }
        // Only RESUME is handled; other actions are ignored.
        switch (action) {
            case RESUME:
                initializeProviderSDK(activity, null);
                break;
        }
    }

    @Override
    public void stop() {
        // After this, isAvailable is false and showAd reports a failed show until init builds a
        // new dialog.
        mInterstitialDialog = null;
        mAd = null;
    }

    @Override
    public void dismiss() {
        // Only closes the dialog; the waiting ad is untouched.
        if (mInterstitialDialog != null) {
            mInterstitialDialog.dismiss();
        }
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        // Kept until showAd takes it. A new load overwrites an ad that has not been shown.
        mAd = ad;
        loadSuccess();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // The AppLovin error code is passed on as its decimal text, for example -1 becomes "-1".
        loadFail(String.valueOf(errorCode));
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        start();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        close();
        // The next ad is requested as soon as this one is hidden, so another is ready for the
        // following show.
        loadNextAd();
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        click();
    }
}
