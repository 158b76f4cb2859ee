package co.welvito.interstitialads;

/**
 * App callbacks of the interstitial, image, video and rewarded managers, delivered on the UI
 * thread. The parameter names give the order in which the managers pass the values.
 */
public interface InterstitialListener {

    void onFirstInterstitialLoad(String adType, String provider);

    void onInterstitialStarted(String adType, String provider);

    void onInterstitialClicked(String adType, String provider);

    void onInterstitialClosed(String adType, String provider);

    /**
     * Called when no provider of the waterfall could load; error is "No Fill".
     */
    void onInterstitialFailLoad(String adType, String error);

    /**
     * The order differs from the other callbacks: the provider comes first, then the currency name
     * and the value, both as strings.
     */
    void onRewardedCompleted(String provider, String currencyName, String currencyValue);

    /**
     * @return true to let the manager try the reserved provider instead
     */
    boolean onInterstitialFailedToShow(String adType);
}
