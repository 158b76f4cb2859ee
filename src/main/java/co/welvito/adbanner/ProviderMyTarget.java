/*
 * Adapts the myTarget banner SDK to the shared banner provider base. init builds one MyTargetView.
 * It first sets GDPR consent when the context says GDPR applies, then sets age and gender
 * targeting. It then initializes the view with the banner entry's numeric app id and a mapped size
 * code, and loads. adToView attaches the view and requests another load. SDK callbacks report load
 * success, failure and clicks to the base class. DESTROY releases the view, and later loads then
 * do nothing.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;

import com.my.target.ads.MyTargetView;
import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetPrivacy;

import java.util.HashSet;
import java.util.Set;

public final class ProviderMyTarget extends BannerProviderBase implements MyTargetView.MyTargetViewListener {

    private MyTargetView adView;

    /**
     * Checks for the myTarget view class by reflection; a missing library yields false.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.my.target.ads.MyTargetView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    ProviderMyTarget(AdProviderDTO providerData) {
        super(providerData);
    }

    @Override
    void init(Context context) {
        if (adView == null) {
            WelviToContext welvitoContext = WelviTo.getWelviToContextForBanner(mBac.manager);
            // Consent is set only when GDPR applies; any value other than CONSENT is sent as no
            // consent.
            if (welvitoContext.isGDPRApplicable()){
                MyTargetPrivacy.setUserConsent(welvitoContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
            }
            adView = new MyTargetView(context);
            CustomParams params = adView.getCustomParams();
            String age = welvitoContext.getTargetingParam("age");
            String gender = welvitoContext.getTargetingParam("gender");


            // gender codes: 1 = male, 2 = female
            // An age that is not a plain integer is left unset, like an unknown gender.
            if (age != null) {
                try {
                    params.setAge(Integer.parseInt(age));
                } catch (NumberFormatException ignore) {
                }
            }
            // Matching is case-sensitive, so only exactly "male" or "female" sets a gender; other
            // values leave it unset.
            if (gender != null && gender.equals("male"))
                params.setGender(1);
            else if (gender != null && gender.equals("female"))
                params.setGender(2);

            AdProviderDTO.BannerSize data = getBannerForView();
            // The banner entry's app id must be an integer string; unlike the age, a non-numeric
            // id throws NumberFormatException here.
            adView.init(Integer.parseInt(data.getAppId()),getAdSize(), false);
            adView.setListener(this);
        }
        loadNextAd();
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<AdSize>();
        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_320x50);
        sizes.add(AdSize.BANNER_728x90);
        return sizes;
    }
    // myTarget size codes: 0 = 320x50, 1 = 300x250, 2 = 728x90
    int getAdSize (){
        // Any size not listed falls back to code 0.
        switch (mBac.getSize()){
            case BANNER_300x250:
                return 1;
            case BANNER_728x90:
                return 2;
            case BANNER_320x50:
            default:
                return 0;
        }
    }

    @Override
    public void loadNextAd() {
        if (adView == null) {
            return;
        }
        adView.load();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity currentActivity) {
        if (adView == null) {
            return;
        }
        // Only DESTROY is acted on; other actions leave the view unchanged.
        switch (action) {
            case DESTROY:
                destroy();
                break;
        }
    }

    private void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    void adToView() {
        if (adView == null)
            return;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBac.addView(adView,lp);
        // This load runs after attaching, in addition to the load that init requests.
        adView.load();
    }

    @Override
    public void onLoad(MyTargetView view) {
        loadSuccess();
    }

    @Override
    public void onNoAd(String reason, MyTargetView adView) {
        // The SDK's reason text is passed on unchanged.
        failLoad(reason);
    }

    @Override
    public void onClick(MyTargetView view) {
        click();
    }

    @Override
    public void onShow(@NonNull MyTargetView view) {

    }


}
