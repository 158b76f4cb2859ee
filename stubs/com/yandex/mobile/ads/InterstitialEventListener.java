/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads;

public interface InterstitialEventListener {
    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialShown();

    void onInterstitialDismissed();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
