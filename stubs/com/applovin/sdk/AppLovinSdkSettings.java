/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    AppLovinSdkSettings() {
    }

    /**
     * Only stored here; the real SDK mutes video ads.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
