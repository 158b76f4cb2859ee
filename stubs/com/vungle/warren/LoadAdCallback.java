/* Stand-in for the Vungle SDK 6.x (not the real library): only the members this project calls. */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String id);

    void onError(String id, Throwable cause);
}
