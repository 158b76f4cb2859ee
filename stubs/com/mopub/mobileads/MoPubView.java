/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import standin.StandIn;

/**
 * A plain coloured banner view. A click on it reports onBannerClicked once an ad has loaded; there
 * is no automatic refresh.
 */
public class MoPubView extends View {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener bannerAdListener;
    private String adUnitId;
    private String keywords;
    private boolean autorefreshEnabled = true;
    private boolean loaded;

    public MoPubView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(239, 81, 35));
        // A click here only reports to the listener, while the real banner also opens the ad's
        // landing page.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && bannerAdListener != null) {
                    bannerAdListener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Keywords are only stored and never sent, unlike the real SDK, which adds them to the ad
     * request.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setAutorefreshEnabled(boolean autorefreshEnabled) {
        this.autorefreshEnabled = autorefreshEnabled;
    }

    public void loadAd() {
        final boolean fails = StandIn.loadFails("mopub");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                } else {
                    loaded = true;
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        loaded = false;
    }
}
