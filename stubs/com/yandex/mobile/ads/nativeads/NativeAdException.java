/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads.nativeads;

/** Declared by the binding calls; the stand-in's bindings do not fail. */
public class NativeAdException extends Exception {
}
