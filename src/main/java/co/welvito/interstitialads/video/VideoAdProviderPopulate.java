package co.welvito.interstitialads.video;

import co.welvito.common.WelviToContext;
import co.welvito.interstitialads.InterstitialAdProviderPopulateBase;

/**
 * Builds the video waterfall with the interstitial mapping; the providers pick their video ads
 * from the "video" ad type themselves.
 */
public class VideoAdProviderPopulate extends InterstitialAdProviderPopulateBase {

    /**
     * Adds nothing to the base; all behaviour follows from the adType passed in.
     */
    public VideoAdProviderPopulate(WelviToContext aContext, String adType) {
        super(aContext, adType);
    }
}
