package co.welvito.ads.rtb;

import co.welvito.common.WelviToContext;

/**
 * Voice audio ad played through an InstreamaticLoader. The controls return false while there is
 * no ad to control; events go to the loader's listener, which may be null.
 */
public class AudioAd {

    private InstreamaticLoader mLoader;

    public AudioAd(WelviToContext welviToContext, InstreamaticLoader.InstreamaticLoaderListener listener) {
        // One loader per AudioAd; every control call goes to it.
        mLoader = new InstreamaticLoader(welviToContext, listener);
    }

    /**
     * False, with no callback, when the ad cannot be requested (library, "Instreamatic" audio
     * provider or RECORD_AUDIO permission missing).
     */
    public boolean load() {
        return mLoader.load();
    }

    /**
     * play, pause and skip return the loader's result, false while there is no ad.
     */
    public boolean play() {
        return mLoader.play();
    }

    public boolean pause() {
        return mLoader.pause();
    }

    public boolean skip() {
        return mLoader.skip();
    }

    public boolean isPlaying() {
        return mLoader.isPlaying();
    }

    public void destroy() {
        mLoader.destroy();
    }

}
