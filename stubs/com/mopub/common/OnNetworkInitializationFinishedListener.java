/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.common;

/**
 * Host side: handed to BaseAdapterConfiguration.initializeNetwork. This project never calls it.
 */
public interface OnNetworkInitializationFinishedListener {
}
