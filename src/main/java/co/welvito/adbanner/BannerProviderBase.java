/*
 * Shared base for banner providers. It holds the container, the provider settings and a numeric
 * initialization state, and turns ad-library callbacks into calls on the container's manager.
 * initializeProviderSDK must run first: it stores the container that every other method reads,
 * rejects unsupported sizes and runs the subclass init on the UI thread. Subclasses report through
 * loadSuccess, failLoad and click, and supply init and adToView. The state is 0 after
 * construction, 1 after init returns, 2 after a failure and 3 after a load.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

public abstract class BannerProviderBase implements BannerProvider {

    protected int initializationState;
    protected boolean autoRefresh;
    protected BannerAdContainer mBac;
    protected AdProviderDTO providerDTO;

    BannerProviderBase(AdProviderDTO providerDTO) {
        this.initializationState = 0;
        this.autoRefresh = true;
        this.providerDTO = providerDTO;
    }

    @Override
    public AdProviderDTO getProviderDTO() {
        return providerDTO;
    }

    /**
     * Getting correspond key with given size in provider-DTO
     */
    protected AdProviderDTO.BannerSize getBannerForView() {
        // Fixed sizes map to their width and height in dp. Otherwise the container's layout size
        // is converted from pixels to dp; for example, 640x100 px at density 2.0 asks for 320x50.
        // Non-positive values such as MATCH_PARENT or WRAP_CONTENT pass through unchanged, and
        // with no layout params the 320x50 settings are used.
        if (mBac.getSize() == AdSize.BANNER_300x50) {
            return getProviderDTO().getBannerForSize(300, 50);
        } else if (mBac.getSize() == AdSize.BANNER_320x50) {
            return getProviderDTO().getBannerForSize(320, 50);
        } else if (mBac.getSize() == AdSize.BANNER_300x250) {
            return getProviderDTO().getBannerForSize(300, 250);
        } else if (mBac.getSize() == AdSize.BANNER_728x90) {
            return getProviderDTO().getBannerForSize(728, 90);
        } else {
            if (mBac != null && mBac.getLayoutParams() != null) {
                int width = mBac.getLayoutParams().width;
                int height = mBac.getLayoutParams().height;
                float density = mBac.getContext().getResources().getDisplayMetrics().density;
                if (width > 0) width = (int) (width / density);
                if (height > 0) height = (int) (height / density);
                return getProviderDTO().getBannerForSize(width, height);
            }
        }
        return getProviderDTO().getBannerForSize(320, 50);
    }

    @Override
    public void initializeProviderSDK(final Context context, final BannerAdContainer mBac) {
        this.mBac = mBac;
        // BANNER_NOT_DEFINED always passes this check. Any other size must be in the subclass's
        // supported set, or the load fails at once and init never runs. mBac is stored first
        // because failLoad reads it.
        if (this.mBac.getSize() != AdSize.BANNER_NOT_DEFINED && !getSupportedSizes().contains(this.mBac.getSize())) {
            failLoad(this.mBac.getSize() + " not supported");
            return;
        }
        ((Activity) this.mBac.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread of the container's context, which must be an
                // Activity. A device below the provider's minimum API fails the load with a
                // message naming the provider.
                if (Build.VERSION.SDK_INT < getMinAndroidApiVer()) {
                    failLoad(String.format("%s support only android api %s or higher",
                            getProviderDTO().getProviderName(),
                            String.valueOf(getMinAndroidApiVer())));
                    return;
                }
                try {
                    init(context);
                    // A failLoad or loadSuccess that already ran during init has set state 2 or 3,
                    // and that state is kept.
                    if (initializationState == 0) {
                        initializationState = 1;
                    }
                    AdsATALog.i(String.format("#PROVIDER =%s=(Banner) INSTANTIATED", providerDTO.getProviderName()));
                } catch (Throwable e) {
                    System.gc();
                    e.printStackTrace();
                    BannerProviderBase.this.mBac.manager.initializeProviderCrash(providerDTO.getProviderName(), (Activity) context);
                    // Only the first switch to state 2 here asks the manager for the next
                    // provider. If the state is already 2, the manager is only told about the
                    // crash.
                    if (initializationState != 2) {
                        initializationState = 2;
                        BannerProviderBase.this.mBac.manager.nextProviderToShowAd();
                    }
                }
            }
        });
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    void loadSuccess() {
        initializationState = 3;

        // State 3 is set even when the ad is not shown. A provider that is neither active nor the
        // highest-eCPM one returns here without touching the container.
        boolean isActiveProvider = mBac.manager.isProviderActive(providerDTO.getProviderName());

        if (!isActiveProvider && !mBac.manager.isProviderHighestECPM(providerDTO.getProviderName())) {
            return;
        }
        ((Activity) mBac.getContext()).runOnUiThread(new Runnable() {
            @Override public void run() {
                // Old views are cleared before the new ad is added. When called off the UI thread
                // this is posted, so the manager and the container's listeners below can be told
                // of the load before the view is attached.
                mBac.removeAllViews();
                adToView();
            }
        });
        mBac.manager.providerLoadedSuccess(providerDTO.getProviderName());
        AdsATALog.i(String.format("#PROVIDER =%s=(Banner) AD AVAILABLE", providerDTO.getProviderName()));
        mBac.notifyBannerLoad();
    }

    void failLoad(String errorMessage) {
        // An inactive provider only records the failure. For the active one, the shared
        // availability flag is cleared, the container is emptied and the manager is told.
        initializationState = 2;
        boolean isActiveProvider = mBac.manager.isProviderActive(providerDTO.getProviderName());

        if (!isActiveProvider) {
            return;
        }
        WelviToBanner.isBannerAvailable = false;
        AdsATALog.i(String.format("#PROVIDER =%s=(Banner) Error: %s", providerDTO.getProviderName(), errorMessage));
        AdsATALog.i(String.format("#PROVIDER =%s=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...", providerDTO.getProviderName()));
        mBac.removeAllViews();
        mBac.manager.providerLoadedFail();
    }

    /**
     * Ad clicks reach both the container's listeners and the manager.
     */
    void click() {
        mBac.notifyBannerClicked();
        mBac.manager.providerClick();
    }

    abstract void init(final Context context);

    /**
     * Adding Ad-View to container
     */
    abstract void adToView();

    /**
     * @return rtb provider id
     */
    @Override
    public int getRtbProviderId() {
        return 0;
    }

    /**
     * @return minimal supported android api version
     */
    @Override
    public int getMinAndroidApiVer() {
        // initializeProviderSDK compares this with Build.VERSION.SDK_INT before running init.
        return 14;
    }

    /**
     * @return minimal supported Google Play Services major version
     */
    @Override
    public int getSupportedGooglePlayServicesMajorVersion() {
        // populate adds a provider only if the context accepts this major version.
        return 10;
    }
}
