/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.nativeads;

/**
 * The common base of StaticNativeAd and VideoNativeAd.
 */
public abstract class BaseNativeAd {
}
