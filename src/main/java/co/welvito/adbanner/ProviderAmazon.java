/*
 * Banner provider backed by the Amazon Mobile Ads AdLayout. init marks the app as subject to GDPR
 * when the shared context says so, sets the app key from the container's banner settings and
 * loads. One AdLayout is created on the first load and reused for later loads until DESTROY clears
 * it. Loads and failures go through the listener to the base class, while expand, collapse,
 * dismiss, resize and expiry events are only logged.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;

import java.util.HashSet;
import java.util.Set;

public class ProviderAmazon extends BannerProviderBase {

    private AdLayout mAdLayout;
    /**
     * Set in initializeProviderSDK. The AdLayout is built with this Activity rather than with the
     * container's context.
     */
    private Activity mActivity;

    DefaultAdListener adListener = new DefaultAdListener() {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            super.onAdLoaded(ad, adProperties);
            loadSuccess();
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            super.onAdFailedToLoad(ad, error);
            // failLoad logs the error's message text.
            failLoad(error.getMessage());
        }

        @Override
        public void onAdExpanded(Ad ad) {
            super.onAdExpanded(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD EXPANDED");
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            super.onAdCollapsed(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD COLLAPSED");
        }

        @Override
        public void onAdDismissed(Ad ad) {
            super.onAdDismissed(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD DISMISSED");
        }

        @Override
        public void onAdResized(Ad ad, Rect rect) {
            super.onAdResized(ad, rect);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD RESIZED");
        }

        @Override
        public void onAdExpired(Ad ad) {
            super.onAdExpired(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD EXPIRED");
        }
    };

    /** Special method in order to check if current provider is installed */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.amazon.device.ads.AdLayout");
            return true;
        } catch (ClassNotFoundException ignore) {
            return false;
        }
    }

    ProviderAmazon(AdProviderDTO providerDTO) {
        super(providerDTO);
    }

    @Override
    void init(Context context) {
        WelviToContext aContext = WelviTo.getWelviToContextForBanner(mBac.manager);
        // The IAB subject-to-GDPR flag is written to the default shared preferences whenever GDPR
        // applies, whatever the user answered; it is never reset here.
        if (aContext.isGDPRApplicable()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("IABConsent_SubjectToGDPR", "1");
            editor.apply();
        }

        // The key must be set before the first load below. It comes from the banner settings that
        // match the container's size.
        AdRegistration.setAppKey(getBannerForView().getAppKey());

        loadNextAd();
    }

    @Override
    public void initializeProviderSDK(Context context, BannerAdContainer mBac) {
        // Stored before the base call, which runs init and therefore loadNextAd, where mActivity
        // is needed. The cast requires the context to be an Activity.
        mActivity = (Activity) context;
        super.initializeProviderSDK(context, mBac);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Pause and resume make no call on the AdLayout. Only DESTROY acts, and with no layout yet
        // nothing happens.
        if(mAdLayout == null) return;
        switch (action) {
            case PAUSE:
                break;
            case RESUME:
                break;
            case DESTROY:
                destroy();
                break;
        }
    }

    private void destroy() {
        if (mAdLayout != null) {
            mAdLayout.destroy();
            mAdLayout = null;
        }
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> supportedSizes = new HashSet<>();
        supportedSizes.add(AdSize.BANNER_300x250);
        supportedSizes.add(AdSize.BANNER_320x50);
        supportedSizes.add(AdSize.BANNER_728x90);
        return supportedSizes;
    }

    com.amazon.device.ads.AdSize getAdSize() {
        // In the flow through initializeProviderSDK, BANNER_NOT_DEFINED is the only other size the
        // base lets through, so it becomes SIZE_AUTO.
        switch (mBac.getSize()) {
            case BANNER_300x250:
                return com.amazon.device.ads.AdSize.SIZE_300x250;
            case BANNER_320x50:
                return com.amazon.device.ads.AdSize.SIZE_320x50;
            case BANNER_728x90:
                return com.amazon.device.ads.AdSize.SIZE_728x90;
            default:
                return com.amazon.device.ads.AdSize.SIZE_AUTO;
        }
    }

    @Override
    public void loadNextAd() {
        // The layout's size is fixed when it is created. A later change to the container's size
        // takes effect only after DESTROY.
        if (mAdLayout == null) {
            mAdLayout = new AdLayout(mActivity, getAdSize());
            mAdLayout.setListener(adListener);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mAdLayout.setLayoutParams(params);
        }
        mAdLayout.loadAd();
    }

    @Override
    void adToView() {
        if(mAdLayout == null) return;
        // These params replace the MATCH_PARENT height set at creation, so the layout takes the
        // container's width and wraps its height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBac.addView(mAdLayout, params);
    }

    @Override
    public int getMinAndroidApiVer() {
        // Overrides the base minimum of 14, so the API-level check passes from API 4 up.
        return 4;
    }
}
