/*
 * Loads and controls a voice-interactive audio ad through the Adman library and forwards its
 * lifecycle to an InstreamaticLoaderListener. load checks, in order, that the library classes
 * exist at runtime, that a provider config is present, that a context is available and that
 * RECORD_AUDIO is granted, and only then builds and starts an Adman. Until that Adman exists,
 * pause, play, isPlaying and skip do nothing and return false. onAdmanEvent turns library events
 * into listener calls and destroys the Adman on completion or failure, so the controls return
 * false again afterwards. Voice events are only logged.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;

import com.instreamatic.adman.Adman;
import com.instreamatic.adman.AdmanRequest;
import com.instreamatic.adman.IAdman;
import com.instreamatic.adman.Region;
import com.instreamatic.adman.Type;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.voice.AdmanVoice;
import com.instreamatic.adman.voice.VoiceEvent;

public class InstreamaticLoader implements AdmanEvent.Listener, VoiceEvent.Listener {

    private static final String TAG = "DemoAdmanVoice";

    private IAdman adman;
    private InstreamaticLoaderListener listener;
    private WelviToContext welviToContext;

    InstreamaticLoader(WelviToContext welviToContext, InstreamaticLoaderListener listener) {
        this.welviToContext = welviToContext;
        this.listener = listener;
    }

    private Context getContext() {
        return welviToContext.getContext();
    }

    boolean load() {
        try {
            // Probing for both classes lets the app ship without the optional library: load then
            // returns false instead of failing when the classes are first used.
            Class.forName("com.instreamatic.adman.Adman");
            Class.forName("com.instreamatic.adman.voice.AdmanVoice");
        } catch (ClassNotFoundException e) {
            return false;
        }

        AdProviderDTO providerDTO = welviToContext.getProvider("Instreamatic", "audio");
        if (providerDTO == null) {
            return false;
        }

        Context context = getContext();
        if (context == null) {
            return false;
        }

        String packName = context.getApplicationContext().getPackageName();
        PackageManager pManager = null;
        try {
            pManager = context.getPackageManager();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The voice module records audio, so without the permission load returns false and sends
        // no request.
        if (pManager == null) {
            return false;
        } else if (pManager.checkPermission("android.permission.RECORD_AUDIO", packName) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // appId is parsed as an integer site id, and appKey as an index into Region.values(), so
        // "0" picks the first region. A non-numeric value throws NumberFormatException and an
        // index past the last region throws ArrayIndexOutOfBoundsException, both out of load.
        AdmanRequest admanRequest = new AdmanRequest.Builder()
                .setSiteId(Integer.parseInt(providerDTO.getAppId()))
                .setRegion(Region.values()[Integer.parseInt(providerDTO.getAppKey())])
                .setType(Type.VOICE)
                .build();

        // Listeners are added before start() so that events from the started request reach
        // onAdmanEvent and onVoiceEvent.
        adman = new Adman(getContext(), admanRequest);
        adman.bindModule(new AdmanVoice(getContext()));
        adman.getDispatcher().addListener(AdmanEvent.TYPE, this);
        adman.getDispatcher().addListener(VoiceEvent.TYPE, this);
        // true only means the request was started; whether an ad arrived is reported later through
        // onLoadSuccess or onLoadFailed.
        adman.start();
        return true;
    }

    /**
     * pause, play and skip return false only when no Adman exists, and true otherwise.
     */
    boolean pause() {
        if (adman == null) {
            return false;
        }

        adman.pause();
        return true;
    }

    boolean play() {
        if (adman == null) {
            return false;
        }

        adman.play();
        return true;
    }

    boolean isPlaying() {
        if (adman == null) {
            return false;
        }

        return adman.isPlaying();
    }

    boolean skip() {
        if (adman == null) {
            return false;
        }

        adman.skip();
        return true;
    }

    /**
     * Detaches both listeners and clears the field, so later controls return false and a new load
     * builds a fresh Adman.
     */
    void destroy() {
        if (adman == null) {
            return;
        }

        adman.getDispatcher().removeListener(AdmanEvent.TYPE, this);
        adman.getDispatcher().removeListener(VoiceEvent.TYPE, this);
        adman = null;
    }

    @Override
    public void onAdmanEvent(AdmanEvent event) {
        switch (event.getType()) {
            case READY:
                if (this.listener != null) {
                    this.listener.onLoadSuccess();
                }
                break;

            case STARTED:
                if (this.listener != null) {
                    this.listener.onAudioAdStart();
                }
                break;

            // destroy runs before the listener call, so a listener that calls play or isPlaying
            // there gets false.
            case COMPLETED:
            case SKIPPED:
                destroy();

                if (this.listener != null) {
                    this.listener.onAudioAdComplete();
                }
                break;

            // NONE, meaning no ad was served, is reported the same way as FAILED.
            case FAILED:
            case NONE:
                destroy();

                if (this.listener != null) {
                    this.listener.onLoadFailed();
                }
                break;
        }
    }

    @Override
    public void onVoiceEvent(VoiceEvent event) {
        switch (event.getType()) {
            case RESPONSE:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name() + " -- " + event.getResponse().action);
                break;

            case UPDATE:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name() + " -- " + event.getTranscript());
                break;

            default:
                Log.d(TAG, "onVoiceEvent: " + event.getType().name());
        }
    }

    interface InstreamaticLoaderListener {
        void onLoadSuccess();

        void onLoadFailed();

        void onAudioAdStart();

        void onAudioAdComplete();
    }

}
