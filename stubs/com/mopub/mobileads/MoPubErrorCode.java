/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    ADAPTER_CONFIGURATION_ERROR
}
