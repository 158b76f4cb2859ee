/*
 * Describes the WelviTo network to MoPub: a fixed adapter version, the network name "welvito", the
 * SDK version taken from WelviTo.VERSION, and no bidding token. The static block registers MoPub
 * as the plugin name with the SDK once, when the class is loaded. initializeNetwork has an empty
 * body; the banner, interstitial and rewarded adapters start the SDK themselves when they load.
 */
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.common.WelviToPluginName;
import co.welvito.common.WelviToSdkPlugin;
import co.welvito.init.WelviTo;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

public class WelviToAdapterConfiguration extends BaseAdapterConfiguration {
    /**
     * Runs once per class load, so the plugin name is registered before any instance method here
     * can be called.
     */
    static
    {
        WelviTo.registerPluginName(new WelviToPluginName() {
            @Override
            public String getValue() {
                return WelviToSdkPlugin.MOPUB.getName();
            }
        });
    }

    @NonNull
    @Override
    public String getAdapterVersion()
    {
        return "1.9.11.1";
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context)
    {
        // Returning null means this adapter supplies no bidding token.
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName()
    {
        return "welvito";
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return WelviTo.VERSION;
    }

    @Override
    public void initializeNetwork(@NonNull final Context context, @Nullable final Map<String, String> configuration, @NonNull final OnNetworkInitializationFinishedListener listener) {
    }
}
