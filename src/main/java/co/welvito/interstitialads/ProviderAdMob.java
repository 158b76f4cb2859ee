/*
 * Adapts the Google Mobile Ads interstitial: init builds one InterstitialAd per activity and
 * requests an ad with birthday, gender and location targeting taken from the shared context. The
 * listener maps SDK events to the base helpers and requests a fresh ad each time one closes.
 * Availability needs the base success state and a loaded ad. stop drops the ad object, after which
 * resumes no longer reinitialise.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.location.Location;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

public final class ProviderAdMob extends InterstitialProviderBase {

    private InterstitialAd mInterstitialAd;
    /**
     * Kept separately from the base class's reference; it records which activity the current
     * InterstitialAd was built for.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    ProviderAdMob(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager) {
        super(adType, provider, interstitialAdsManager);
    }

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.google.android.gms.ads.InterstitialAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void init(Activity activity, String zone) {
        Activity oldActivity = mActivity.get();
        boolean sameActivity = oldActivity != null && oldActivity.equals(activity);
        // The ad object is rebuilt, along with SDK initialisation and the mute setting, only for a
        // new activity or after stop; the same activity reuses it.
        if (!sameActivity || mInterstitialAd == null) {
            mActivity = new WeakReference<>(activity);

            MobileAds.initialize(activity);

            MobileAds.setAppMuted(interstitialAdsManager.getWelviToContext().isMute());

            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(getProvider().getAppId());
            mInterstitialAd.setAdListener(adListener);
        }

        // A load is skipped while the state is 3 and an ad is loaded, so a resume does not replace
        // a ready ad.
        if (!isAvailable(null)) {
            loadNextAd();
        }
    }

    private void loadNextAd() {
        // Does nothing after stop, since the ad object is gone.
        if (mInterstitialAd != null) {
            WelviToContext welviToContext = interstitialAdsManager.getWelviToContext();

            String birthday_str = welviToContext.getTargetingParam("birthday");
            String gender_str = welviToContext.getTargetingParam("gender");
            String latitude = welviToContext.getTargetingParam("latitude");
            String longitude = welviToContext.getTargetingParam("longitude");
            Date birthday_date;

            AdRequest.Builder builder = new AdRequest.Builder();
            birthday_date = TargetingParam.birthdayToDate(birthday_str);
            if (birthday_date != null) {
                builder.setBirthday(birthday_date);
            }

            // Gender is set only for the exact lowercase strings female or male; any other value,
            // or none, leaves it unset.
            if (gender_str != null && gender_str.equals("female")) {
                builder.setGender(AdRequest.GENDER_FEMALE);
            } else if (gender_str != null && gender_str.equals("male")) {
                builder.setGender(AdRequest.GENDER_MALE);
            }
            // Birthday and location are added only when the TargetingParam helpers return
            // non-null, so those params are otherwise left out of the request.
            Location location = TargetingParam.getLocation(latitude, longitude);
            if (location != null) {
                builder.setLocation(location);
            }

            AdRequest request = builder.build();
            mInterstitialAd.loadAd(request);
        }
    }

    @Override
    public boolean isAvailable(String zone) {
        return super.isAvailable(zone) && mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    @Override
    public void showAd(String zone) {
        if (mInterstitialAd == null) {
            showFailed();
            return;
        }
        mInterstitialAd.show();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // After stop the ad is null and the action is ignored; otherwise RESUME reruns the full
        // initialisation on the UI thread, which reloads only when no ad is ready.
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

    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            loadSuccess();
        }

        @Override
        public void onAdFailedToLoad(int error) {
            loadFail(String.valueOf(error));
        }

        @Override
        public void onAdOpened() {
            start();
        }

        @Override
        public void onAdLeftApplication() {
            click();
        }

        @Override
        public void onAdClosed() {
            close();
            // Reloading on close prepares the next ad; the state stays 3 meanwhile, but
            // isAvailable is false until isLoaded is true again.
            loadNextAd();
        }
    };
}
