/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.nativeads;

public class NativeAd {
    private final String adUnitId;
    private final BaseNativeAd baseNativeAd;

    NativeAd(String adUnitId, BaseNativeAd baseNativeAd) {
        this.adUnitId = adUnitId;
        this.baseNativeAd = baseNativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }
}
