/*
 * Adapts the AppLovin banner SDK to the shared banner provider base. init starts the SDK and
 * builds one AppLovinAdView sized from the container's requested size, registers this object for
 * load and click callbacks, and then requests an ad. adToView attaches that view to the container.
 * The SDK callbacks feed the base class's loadSuccess, failLoad and click. Lifecycle actions pass
 * straight to the view, and DESTROY drops it, so loads, attaching and further actions do nothing
 * until init builds a new view.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashSet;
import java.util.Set;

public class ProviderApplovin extends BannerProviderBase implements AppLovinAdClickListener, AppLovinAdLoadListener{

    private AppLovinAdView adView;

    /**
     * Checks for the AppLovin view class by reflection at run time, so a build without the library
     * answers false.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.applovin.adview.AppLovinAdView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    ProviderApplovin(AdProviderDTO providerData) {
        super(providerData);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity currentActivity) {
        if (adView == null)
            return;
        // Only RESUME, PAUSE and DESTROY reach the view; any other action is ignored.
        switch (action) {
            case RESUME:
                adView.resume();
                break;
            case PAUSE:
                adView.pause();
                break;
            case DESTROY:
                adView.destroy();
                adView = null;
                break;
        }
    }

    @Override
    public void loadNextAd() {
        if (adView != null) {
            adView.loadNextAd();
        }
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<AdSize>();
        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_320x50);
        sizes.add(AdSize.BANNER_728x90);
        return sizes;
    }

    /**
     * Maps the container's size to AppLovin's: 300x250 becomes MREC, 728x90 becomes LEADER, and
     * 320x50 or any unlisted size falls back to the standard banner.
     */
    AppLovinAdSize getAdSize() {
        switch (mBac.getSize()) {
            case BANNER_300x250:
                return AppLovinAdSize.MREC;
            case BANNER_728x90:
                return AppLovinAdSize.LEADER;
            case BANNER_320x50:
            default:
                return AppLovinAdSize.BANNER;
        }
    }

    @Override
    void init(final Context context) {

        // The view is built only once; a repeated init skips setup and just requests the next ad
        // from the existing view.
        if (adView == null) {
            AppLovinSdk.initializeSdk(context);
            AppLovinSdk applovinSdk = AppLovinSdk.getInstance(context);
            // The banner entry this returns is discarded here; only the call is kept.
            getBannerForView();
            // developer can choose the banner type in case of using Applovin provider
            adView = new AppLovinAdView(applovinSdk,getAdSize(), context);
            adView.setAdLoadListener(this);
            adView.setAdClickListener(this);
        }
        loadNextAd();
    }

    @Override
    void adToView() {
        if (adView == null)
            return;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBac.addView(adView,lp);
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        click();
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        loadSuccess();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // The numeric SDK code is reported as its decimal string, e.g. 204 becomes "204".
        failLoad("" + errorCode);
    }

}
