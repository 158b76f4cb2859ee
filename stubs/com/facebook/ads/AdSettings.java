/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

public class AdSettings {
    private AdSettings() {
    }

    /** The stand-in serves the same ads to every device, so test devices change nothing. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
