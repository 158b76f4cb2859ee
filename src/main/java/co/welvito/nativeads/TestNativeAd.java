package co.welvito.nativeads;

import android.content.Context;

/**
 * Test mode ad: fixed texts and no images, so NativeAdView shows its placeholders. It is not loaded
 * by a provider, so nothing is tracked or logged for it.
 */
public class TestNativeAd extends NativeAd {

    public TestNativeAd(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "WelviTo test native ad";
    }

    @Override
    public String getDescriptionText() {
        return "This is a test ad shown in test mode.";
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public float getIconWidth() {
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public float getImageWidth() {
        return 0;
    }

    @Override
    public float getImageHeight() {
        return 0;
    }

    @Override
    public float getStarRaiting() {
        // Fixed rating, so rating views have a value to show in test mode.
        return 5;
    }

    @Override
    public String getCtaText() {
        // Unlike the other texts a provider may leave out, the test ad always has a call to
        // action.
        return "Open";
    }

    @Override
    public String getImpressionTrackingUrl() {
        return null;
    }

    @Override
    public String getClickUrl() {
        return null;
    }

    /**
     * Empty, because test ads register no views and track nothing.
     */
    @Override
    void attachToView(NativeAdView view) {
    }

    @Override
    void detachFromView() {
    }
}
