/* Stand-in for the Ogury (Presage) SDK (not the real library): only the members this project calls. */
package io.presage.interstitial.optinvideo;

import io.presage.common.network.models.RewardItem;

public interface PresageOptinVideoCallback {
    void onAdRewarded(RewardItem rewardItem);

    void onAdNotAvailable();

    void onAdAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int code);
}
