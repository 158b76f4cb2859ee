/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads;

/** Present so that the project's name probe finds the SDK; the project calls nothing on it. */
public final class MobileAds {
    private MobileAds() {
    }
}
