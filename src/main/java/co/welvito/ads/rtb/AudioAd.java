package co.welvito.ads.rtb;

import co.welvito.common.WelviToContext;

/**
 * Voice audio ad played through an InstreamaticLoader. The controls return false while there is
 * no ad to control; events go to the AudioAdListener, which may be null.
 */
public class AudioAd {

    private InstreamaticLoader mLoader;
    private AudioAdListener mListener;

    public AudioAd(WelviToContext welviToContext, AudioAdListener listener) {
        mListener = listener;
        mLoader = new InstreamaticLoader(welviToContext, new InstreamaticLoader.InstreamaticLoaderListener() {
            @Override
            public void onLoadSuccess() {
                if (mListener != null) {
                    mListener.onLoadSuccess();
                }
            }

            @Override
            public void onLoadFailed() {
                if (mListener != null) {
                    mListener.onLoadFailed();
                }
            }

            @Override
            public void onAudioAdStart() {
                if (mListener != null) {
                    mListener.onAudioAdStart();
                }
            }

            @Override
            public void onAudioAdComplete() {
                if (mListener != null) {
                    mListener.onAudioAdComplete();
                }
            }
        });
    }

    /**
     * False, with no callback, when the ad cannot be requested (library, "Instreamatic" audio
     * provider or RECORD_AUDIO permission missing).
     */
    public boolean load() {
        return mLoader.load();
    }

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

    public interface AudioAdListener {
        void onLoadSuccess();

        void onLoadFailed();

        void onAudioAdStart();

        void onAudioAdComplete();
    }

}
