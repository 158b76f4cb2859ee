/* Stand-in for the StartApp SDK (not the real library): only the members this project calls. */
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

import standin.StandIn;

/**
 * A load reports a received ad holding one NativeAdDetails, or a failure when a test made the
 * "startapp" loads fail.
 */
public class StartAppNativeAd extends Ad {
    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
        super(context);
    }

    public boolean loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        if (StandIn.loadFails("startapp")) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    errorMessage = "No ads (stand-in)";
                    listener.onFailedToReceiveAd(StartAppNativeAd.this);
                }
            });
        } else {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    nativeAds.clear();
                    nativeAds.add(new NativeAdDetails());
                    listener.onReceiveAd(StartAppNativeAd.this);
                }
            });
        }
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
