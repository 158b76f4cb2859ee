/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import standin.StandIn;

/**
 * A plain coloured view. A click on it reports onAdClicked once an ad has loaded.
 */
public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setBackgroundColor(Color.rgb(59, 89, 152));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adListener != null) {
                    adListener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean fails = StandIn.loadFails("facebook");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    // Every failed load in this stub reports the no-fill code 1001, while the real
                    // SDK also reports other codes, such as network errors.
                    adListener.onError(AdView.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                } else {
                    loaded = true;
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        loaded = false;
    }
}
