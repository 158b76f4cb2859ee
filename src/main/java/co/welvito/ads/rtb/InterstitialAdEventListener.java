package co.welvito.ads.rtb;

/**
 * Events of an interstitial ad, from the RTB ads of this package and from the in-house ad.
 */
public interface InterstitialAdEventListener {

    void onAdLoadSuccess(int providerId);

    void onAdLoadFailure(String error);

    void onAdShow();

    /**
     * Unlike onAdLoadFailure, this carries no reason.
     */
    void onAdShowFailed();

    void onAdClick();

    void onAdClose();

    void onAdRewardComplete();

}
