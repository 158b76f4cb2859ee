/* Stand-in for the Amazon Mobile Ads SDK (not the real library): only the members this project calls. */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandIn;

/**
 * Banner view: a plain coloured view of the size it was built with. A load reports loaded, or
 * failed when a test made the "amazon" loads fail.
 */
public class AdLayout extends FrameLayout implements Ad {
    private final AdSize adSize;
    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
        setBackgroundColor(Color.rgb(255, 153, 0));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        final boolean fails = StandIn.loadFails("amazon");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                // A destroyed layout reports nothing.
                if (listener == null) {
                    return;
                }
                if (fails) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad to show (stand-in)"));
                } else {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
