/*
 * Shows RTB banners in this frame. The setters store key, options, size, location, consent and
 * listener. Each load() builds a new BannerAd from them, which requests a "banner" ad sized by w
 * and h. On success it swaps in an HtmlAdView of the ad's HTML. Results reach only the listener.
 * setSize must come before load(), because the URL builder reads the size's width and height.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.welvito.requests.RequestManager;

/**
 * RTB banner: each load() requests a "banner" ad of the set size and, on success, shows its HTML
 * in an HtmlAdView in place of the previous one.
 */
public class BannerAdView extends FrameLayout {

    private String mKey;
    private String mOptions;
    private BannerSize mSize;
    private Location mLocation;
    /**
     * Consent counts as given until setGdprConsent says otherwise.
     */
    private boolean gdprConsent = true;
    private BannerAdEventListener mBannerAdEventListener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setKey(String key, String options) {
        mKey = key;
        mOptions = options;
    }

    public void setSize(BannerSize size) {
        mSize = size;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setGdprConsent(boolean value) {
        gdprConsent = value;
    }

    public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {
        mBannerAdEventListener = bannerAdEventListener;
    }

    /**
     * The outcome arrives only through the BannerAdEventListener.
     */
    public void load() {
        // A new BannerAd is built on every call from the current fields, so setter changes apply
        // from the next load on.
        BannerAd bannerAd = new BannerAd(getContext(), mKey, mOptions, mSize);
        bannerAd.setLocation(mLocation);
        bannerAd.setGdprConsent(gdprConsent);
        bannerAd.load();
    }

    public static class BannerSize {
        final int width;
        final int height;

        public BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The request and the HtmlAdView of an interstitial, with the banner's size, events and view.
     */
    private class BannerAd extends InterstitialAd {

        private BannerSize mBannerSize;

        BannerAd(Context context, String key, String options, BannerSize size) {
            super(context, key, options);
            mBannerSize = size;
        }

        @Override
        Uri.Builder createUriBuilder(Context context) {
            // For example, a 320 by 50 size adds w=320 and h=50 to the base "ad"/"banner" URL.
            Uri.Builder builder = RequestManager.baseUrlBuilder(context, "ad", "banner");
            builder.appendQueryParameter("w", String.valueOf(mBannerSize.width));
            builder.appendQueryParameter("h", String.valueOf(mBannerSize.height));
            return builder;
        }

        @Override
        void loadSuccess(int providerId) {
            // A success without HTML is turned into a failure, so the listener gets
            // onAdFailedToLoad, not onAdLoad.
            if (getAd().getHTML() == null) {
                loadFailed("Banner ad format error. Content is empty");
                return;
            }
            // The previous banner is removed only on success, so a failed load leaves the old
            // banner in view.
            removeAllViews();
            addView(new HtmlAdView(getContext(), this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mBannerAdEventListener != null) {
                mBannerAdEventListener.onAdLoad(providerId);
            }
        }

        @Override
        void loadFailed(String error) {
            if (mBannerAdEventListener != null) {
                mBannerAdEventListener.onAdFailedToLoad(error);
            }
        }

        @Override
        void click() {
            if (mBannerAdEventListener != null) {
                mBannerAdEventListener.onAdClicked();
            }
        }
    }

}
