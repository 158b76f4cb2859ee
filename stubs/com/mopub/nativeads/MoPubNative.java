/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.nativeads;

import android.content.Context;

import standin.StandIn;

/**
 * A request reports one static ad for the ad unit, or NETWORK_NO_FILL when the test made "mopub"
 * loads fail. The renderers are kept by the host app's views, so the stand-in does not use them.
 */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer moPubAdRenderer) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        final boolean fails = StandIn.loadFails("mopub");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    listener.onNativeLoad(new NativeAd(adUnitId, new StaticNativeAd()));
                }
            }
        });
    }

    public void destroy() {
    }
}
