package co.welvito.ads.rtb;

/**
 * An ad view that AdActivity tells about its own pause and resume.
 */
interface IAdView {

    /**
     * Called from AdActivity.onPause after super.onPause.
     */
    void onPause();

    void onResume();

}
