/*
 * Adapts the Amazon interstitial: init sets the app key, records GDPR applicability in the default
 * shared preferences, builds one InterstitialAd per activity and loads it unless one is ready. The
 * listener swaps in the ad the SDK reports loaded and maps SDK events to the base helpers.
 * Collapse and dismissal are both reported as a close. Availability needs the base success state
 * and isReady; stop drops the ad, after which resume actions are ignored.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.logger.AdsATALog;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ProviderAmazon extends InterstitialProviderBase {

    private InterstitialAd mInterstitialAd;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    ProviderAmazon(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    public int getMinAndroidApiVer() {
        // Lowers the base minimum so the version check in initializeProviderSDK lets older
        // platforms through to init.
        return 4;
    }

    @Override
    public void showAd(String zone) {
        if (mInterstitialAd != null) {
            mInterstitialAd.showAd();
        } else {
            showFailed();
        }
    }

    @Override
    public boolean isAvailable(String zone) {
        return super.isAvailable(zone) && mInterstitialAd != null && mInterstitialAd.isReady();
    }

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.amazon.device.ads.InterstitialAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void init(Activity activity, String zone) {
        // The app key is set on every init, resumes included, before any ad object is built.
        AdRegistration.setAppKey(getProvider().getAppKey());

        WelviToContext welviToContext = interstitialAdsManager.getWelviToContext();
        // The preference is written whenever GDPR applies, whatever the user answered; it is never
        // cleared here.
        if (welviToContext.isGDPRApplicable()) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = preferences.edit();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.putString("IABConsent_SubjectToGDPR", "1");
            editor.apply();
        }

        Activity oldActivity = mActivity.get();
        boolean sameActivity = oldActivity != null && oldActivity.equals(activity);

        // A new ad object is made only for a different activity or after stop; the same activity
        // keeps its existing ad and listener.
        if (!sameActivity || (mInterstitialAd == null)) {
            mActivity = new WeakReference<>(activity);
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setListener(adListener);

        }

        // mInterstitialAd is non-null here because the block above created it if it was null.
        if (!isAvailable(null)) {
            mInterstitialAd.loadAd();
        }
    }

    private DefaultAdListener adListener = new DefaultAdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            super.onAdLoaded(ad, adProperties);
            // The held reference is replaced by the ad the SDK reports loaded before state 3 is
            // set.
            mInterstitialAd = (InterstitialAd) ad;
            loadSuccess();
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            super.onAdFailedToLoad(ad, adError);
            // The failure text is the SDK error message, which ends up in the log line written by
            // loadFail.
            loadFail(adError.getMessage());
        }

        @Override
        public void onAdExpanded(Ad ad) {
            super.onAdExpanded(ad);
            // An expanded ad is counted as a click.
            click();
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            super.onAdCollapsed(ad);
            // Collapse and dismissal both call close, so one ad reports close twice if the SDK
            // sends both events.
            close();
        }

        @Override
        public void onAdDismissed(Ad ad) {
            super.onAdDismissed(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD DISMISSED.");
            close();
        }

        @Override
        public void onAdResized(Ad ad, Rect rect) {
            super.onAdResized(ad, rect);
            AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD RESIZED.");
        }

        @Override
        public void onAdExpired(Ad ad) {
            super.onAdExpired(ad);
            // Expiry is only logged; no reload is requested here.
            AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD EXPIRED.");
        }
    };

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // After stop the ad is null and the action is ignored; otherwise RESUME reruns the full
        // initialisation on the UI thread.
        if (mInterstitialAd == null) {
            return;
        }
        switch (action) {
            case RESUME:
                initializeProviderSDK(activity, null);
                break;
        }
    }

    @Override
    public void stop() {
        mInterstitialAd = null;
    }
}
