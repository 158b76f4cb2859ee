/* Stand-in for the Ogury (Presage) SDK (not the real library): only the members this project calls. */
package io.presage.common;

public class AdConfig {
    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
