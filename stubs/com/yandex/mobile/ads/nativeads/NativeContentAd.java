/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads.nativeads;

public interface NativeContentAd extends NativeGenericAd {
    void bindContentAd(NativeContentAdView view) throws NativeAdException;
}
