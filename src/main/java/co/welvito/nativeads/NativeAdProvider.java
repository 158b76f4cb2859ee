package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Базовый класс провайдера нативной рекламы. Экземпляр создает NativeAdsManager на каждый шаг
 * загрузки, результат уходит в onAdLoadListener.
 */
public abstract class NativeAdProvider {

    protected Context context;
    /**
     * Boxed, but getProviderId unboxes it, so it must not be null.
     */
    protected Integer id;
    protected AdProviderDTO provider;
    protected NativeAdsManager nativeAdsManager;
    protected OnAdLoadListener onAdLoadListener;
    protected OnAdClickListener onAdClickListener;

    protected NativeAdProvider(Context context, Integer id, AdProviderDTO provider, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        this.context = context;
        this.id = id;
        this.provider = provider;
        this.nativeAdsManager = nativeAdsManager;
        this.onAdLoadListener = onAdLoadListener;
    }

    /**
     * Requests up to count ads; the provider may return fewer.
     */
    public abstract void loadAd(int count);

    /**
     * Links every ad to this provider, so that its clicks are reported, and passes the list on.
     */
    protected void adLoadSuccess(List<NativeAd> ads) {
        // A null list is passed on to the listener as null.
        if (ads != null) {
            for (NativeAd ad : ads) {
                ad.provider = this;
            }
        }
        // NativeAdsManager.getProvider swaps the listener after construction. A success reported
        // from the constructor therefore reaches the empty init listener and is lost.
        onAdLoadListener.onLoadAdSuccess(ads, this);
    }

    /**
     * Wraps one ad in a new, mutable list for adLoadSuccess.
     */
    protected List<NativeAd> getAds(NativeAd ad) {
        List<NativeAd> ads = new ArrayList<>();
        ads.add(ad);
        return ads;
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    void notifyAdClick() {
        // Without a click listener the click is dropped.
        if (onAdClickListener != null) {
            onAdClickListener.onAdClick(this);
        }
    }

    /**
     * Numeric id of the provider, as sent in the event log.
     */
    public int getProviderId() {
        return id;
    }

    /**
     * Defaults: not RTB, and an RTB provider id of 0.
     */
    public boolean isRTB() {
        return false;
    }

    public int getRtbProviderId() {
        return 0;
    }

    /**
     * Результат загрузки рекламы провайдером
     */
    public interface OnAdLoadListener {

        void onLoadAdSuccess(List<NativeAd> nativeAds, NativeAdProvider provider);

        void onLoadAdFailed(String errorMessage, NativeAdProvider provider);
    }

    /**
     * Клик по рекламе, загруженной провайдером
     */
    public interface OnAdClickListener {

        void onAdClick(NativeAdProvider provider);
    }
}
