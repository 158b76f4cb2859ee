/*
 * Adapts the MoPub banner SDK to the shared banner provider base, offering only the 320x50 size.
 * If the MoPub SDK is not yet initialized, init starts it and registers this provider with a
 * singleton initialization listener. If it is already initialized, init calls
 * onInitializationFinished directly. That callback creates the MoPubView with the banner entry's
 * ad unit id, the current auto-refresh flag and any keyword targeting, then requests an ad. A
 * DESTROY action sets a flag that blocks view creation, so the order of destroy and initialization
 * does not leave a live view behind.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.ProviderMoPub.SingleSdkInitializationListener;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.HashSet;
import java.util.Set;

public class ProviderMoPub extends BannerProviderBase implements SdkInitializationListener, MoPubView.BannerAdListener {

    private MoPubView moPubView;
    private boolean isDestroyed;

    ProviderMoPub(AdProviderDTO providerData) {
        super(providerData);
    }

    /**
     * Checks for the MoPub SDK class by reflection; a missing library yields false.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.common.MoPub");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<AdSize>();
        sizes.add(AdSize.BANNER_320x50);
        return sizes;
    }

    @Override
    void init(Context context) {
        if (!MoPub.isSdkInitialized()) {
            final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(getProviderDTO().getAppKey());
            SdkConfiguration sdkConfiguration = configBuilder.build();
            // This provider is added to the listener before initializeSdk runs, so it can be
            // notified when initialization completes.
            SingleSdkInitializationListener listener = SingleSdkInitializationListener.getInstance();
            listener.addListener(this);
            MoPub.initializeSdk(context,sdkConfiguration,listener);
        } else {
            onInitializationFinished();
        }
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        // The flag is kept in the base class for a view created later, and an existing view is
        // updated at once.
        super.setAutoRefresh(autoRefresh);
        if (moPubView != null)
            moPubView.setAutorefreshEnabled(autoRefresh);
    }

    @Override
    void adToView() {
        if (moPubView == null)
            return;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBac.addView(moPubView,lp);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity currentActivity) {
        // Kept even before the view exists, so a later initialization callback builds none.
        if (action == ProviderUpdateAction.DESTROY)
            isDestroyed = true;
        if (moPubView == null)
            return;
        // Only DESTROY touches the view: it releases it and clears the field so later loads and
        // adToView do nothing.
        switch (action) {
            case DESTROY:
                moPubView.destroy();
                moPubView = null;
                break;
        }
    }

    @Override
    public void loadNextAd() {
        if (moPubView != null)
            moPubView.loadAd();
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        loadSuccess();
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
        // The MoPub error code is reported by its string form.
        failLoad(errorCode.toString());
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        click();
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
    }

    @Override
    public void onInitializationFinished() {
        // After a DESTROY no view is built or loaded, even if this callback arrives late.
        if (isDestroyed)
            return;
        // A repeat call, e.g. init after the SDK is already initialized, reuses the existing view
        // and only reloads it.
        if (moPubView == null) {
            AdProviderDTO.BannerSize data = getBannerForView();
            moPubView = new MoPubView(mBac.getContext());
            moPubView.setBannerAdListener(this);
            moPubView.setAdUnitId(data.getAppKey());
            moPubView.setAutorefreshEnabled(autoRefresh);
            // Keywords come from the context tied to this container's manager; without them the
            // view is left with no keywords.
            WelviToContext context = WelviTo.getWelviToContextForBanner(mBac.manager);
            String keywords = context.getTargetingParam("keywords");
            if (keywords != null) {
                moPubView.setKeywords(keywords);
            }

        }
        loadNextAd();
    }
}
