package co.welvito.nativeads;

import android.content.Context;

import co.welvito.requests.AsyncHttpRequest;

/**
 * Базовый класс нативной рекламы. Наследники оборачивают объекты рекламы провайдеров,
 * приложение показывает его через {@link NativeAdView}.
 */
public abstract class NativeAd {

    protected Context context;

    /**
     * Set by NativeAdProvider.adLoadSuccess; clicks are reported through it.
     */
    NativeAdProvider provider;

    public NativeAd(Context context) {
        this.context = context;
    }

    public abstract String getTitle();

    public abstract String getDescriptionText();

    public abstract String getIconUrl();

    public abstract float getIconWidth();

    public abstract float getIconHeight();

    public abstract String getImageUrl();

    public abstract float getImageWidth();

    public abstract float getImageHeight();

    public abstract float getStarRaiting();

    public abstract String getCtaText();

    public abstract String getImpressionTrackingUrl();

    public abstract String getClickUrl();

    /**
     * Defaults to false; a subclass that wraps a video ad overrides it.
     */
    public boolean isVideo() {
        return false;
    }

    /**
     * Called from NativeAdView.setNativeAd after the assets are filled in. detachFromView is
     * called before the next ad replaces this one.
     */
    abstract void attachToView(NativeAdView view);

    abstract void detachFromView();

    /**
     * Fires the impression URL once per call, if the ad has one; the response is ignored.
     */
    void trackImpression() {
        // setNativeAd calls this every time, so showing the same ad again fires the URL again.
        String url = getImpressionTrackingUrl();
        if (url == null || url.length() == 0)
            return;

        // Both callbacks are empty, so a failed impression is neither retried nor logged.
        AsyncHttpRequest.executeRequest(url, new AsyncHttpRequest.ResponseHandler() {

            @Override
            public void onSuccess(int code, String data) {

            }

            @Override
            public void onError(int code, String data, String message) {

            }

        });
    }

    /**
     * Reports the click to the provider that loaded the ad. Opening the target is left to the
     * provider SDKs, which do it from their own click handling.
     */
    void displayAndHandleClick(Context context) {
        // provider is null for an ad that never went through adLoadSuccess; its click then goes
        // unreported.
        if (provider != null) {
            provider.notifyAdClick();
        }
    }
}
