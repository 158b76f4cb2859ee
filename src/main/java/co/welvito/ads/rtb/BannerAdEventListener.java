package co.welvito.ads.rtb;

/**
 * Events of a BannerAdView.
 */
public interface BannerAdEventListener {

    /**
     * @param rtbProviderId provider id of the loaded ad
     */
    void onAdLoad(int rtbProviderId);

    /**
     * Carries the error text, e.g. "Banner ad format error. Content is empty" for an answer
     * without HTML.
     */
    void onAdFailedToLoad(String message);

    void onAdClicked();

}
