/* Stand-in for the Vungle SDK 6.x (not the real library): only the members this project calls. */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
