package co.welvito.adbanner;

/**
 * Banner events of a BannerAdContainer, delivered on the UI thread.
 */
public interface BannerListener {

    void onBannerLoad();

    /**
     * Called once per full pass over the waterfall without a banner.
     */
    void onBannerFailedToLoad();

    /**
     * Reported for a click on the shown banner.
     */
    void onBannerClicked();
}
