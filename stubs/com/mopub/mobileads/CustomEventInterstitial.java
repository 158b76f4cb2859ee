/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Host side: the base of a mediated interstitial. The host calls loadInterstitial,
 * showInterstitial and onInvalidate; the custom event answers through the listener.
 */
public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
