/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.ads.mediation.admob;

/** Only its class literal is used, as the key of the AdMob network extras. */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
