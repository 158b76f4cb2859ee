/* Stand-in for the Vungle SDK 6.x (not the real library): only the members this project calls. */
package com.vungle.warren;

public class AdConfig {
    private boolean muted;

    public AdConfig() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
