/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.common;

import android.content.Context;

import java.util.Map;

/**
 * Host side: the base of a mediated network's adapter configuration.
 */
public abstract class BaseAdapterConfiguration {

    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context);

    public abstract String getMoPubNetworkName();

    public abstract String getNetworkSdkVersion();

    public abstract void initializeNetwork(Context context, Map<String, String> configuration,
                                           OnNetworkInitializationFinishedListener listener);
}
