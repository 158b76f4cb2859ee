/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
