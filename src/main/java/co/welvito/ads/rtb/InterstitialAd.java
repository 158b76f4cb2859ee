/*
 * An RTBAd for full-screen ads. It builds the request URL for the chosen ad type at a fixed
 * 320x480 size, rejects loaded image or interstitial ads that have no HTML, and starts AdActivity
 * to show the ad. The HtmlAdView from createView calls back adShow, click and openClickUrl, and
 * each callback is forwarded to the InterstitialAdEventListener. Every forward is skipped when no
 * listener is set.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import co.welvito.requests.RequestManager;

public class InterstitialAd extends RTBAd {

    protected InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Portrait or landscape; set each time a request URL is built.
     */
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private boolean isShown = false;
    /**
     * Passed as the last argument of the base URL builder, so the two-argument constructor
     * requests "image" ads.
     */
    private String adType = "image";

    public InterstitialAd(Context context, String key, String options) {
        super(context, key, options);
    }

    public InterstitialAd(Context context, String key, String options, String adType) {
        super(context, key, options);
        this.adType = adType;
    }
    public void setInterstitialAdEventListener(InterstitialAdEventListener interstitialAdEventListener) {
        mInterstitialAdEventListener = interstitialAdEventListener;
    }

    protected OnAdCanBeClosed mOnAdCanBeClosed;

    void setOnAdCanBeClosed(OnAdCanBeClosed onAdCanBeClosed) {
        this.mOnAdCanBeClosed = onAdCanBeClosed;
    }

    /**
     * Recording the orientation is a side effect of building the URL, so it reflects the display
     * at the last load; a square display with equal height and width counts as landscape.
     */
    @Override
    Uri.Builder createUriBuilder(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        if (dm.heightPixels > dm.widthPixels)
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        else
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        Uri.Builder builder = RequestManager.baseUrlBuilder(context, "ad", adType);

        // The requested size is fixed whatever the device is; the real screen size is added
        // separately by RTBAd.load as devw and devh.
        builder.appendQueryParameter("w", "320");
        builder.appendQueryParameter("h", "480");

        return builder;
    }

    int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Fails through onAdShowFailed when no ad is loaded or the weakly held context has been
     * collected; otherwise it hands this ad to AdActivity.
     */
    public void show() {

        if (isReadyToShow() == false) {
            showFailed();
            return;
        }

        Context ctx = getContext();

        if (ctx == null) {
            showFailed();
            return;
        }

        AdActivity.startActivity(ctx, this);
    }

    /**
     * Each call builds a new HtmlAdView, which starts loading and calls adShow in its constructor,
     * so creating the view already counts as shown.
     */
    View createView() {
        return new HtmlAdView(getContext(), this);
    }

    @Override
    void trackImpression() {
    }

    @Override
    void loadSuccess(int providerId) {
        // An image or interstitial format with no HTML cannot be rendered, so it is treated as a
        // load failure and the ad is dropped.
        if (getAd().getHTML() == null && (getAd().getFormat().equals("image") || getAd().getFormat().equals("interstitial"))) {
            clearAd();
            loadFailed("Interstitial ad format error. Content is empty");
        } else {
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdLoadSuccess(providerId);
            }
        }
    }

    @Override
    void loadFailed(String error) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdLoadFailure(error);
        }
    }

    /**
     * Once set, isShown stays true for the life of this object.
     */
    void adShow() {
        isShown = true;

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow();
        }
    }

    void showFailed() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShowFailed();
        }
    }

    @Override
    void click() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick();
        }
    }

    void close() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose();
        }
    }

    public boolean isShown() {
        return isShown;
    }

    boolean canBeClosed() {
        return true;
    }

    /**
     * Callback stored by setOnAdCanBeClosed and held for subclasses; this class never invokes it.
     */
    interface OnAdCanBeClosed {
        void onAdCanBeClosed();
    }

}
