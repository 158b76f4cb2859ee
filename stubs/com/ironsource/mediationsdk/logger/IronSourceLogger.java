/* Stand-in for the ironSource SDK (not the real library): only the members this project calls. */
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {

    public enum IronSourceTag {
        API
    }
}
