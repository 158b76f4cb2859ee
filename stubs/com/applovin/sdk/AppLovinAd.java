/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

public interface AppLovinAd {
    /** The size the ad was requested with. */
    AppLovinAdSize getSize();
}
