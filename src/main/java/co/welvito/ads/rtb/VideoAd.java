/*
 * An interstitial that shows a VAST video ad. On a successful load it parses the response's VAST
 * text into a VASTAd and sets the screen orientation from the shape of the first media file. It
 * then lets the base class finish the load. createView gives this object to VideoAdView, which
 * reads getVastAd and calls back into adShow, trackImpression, click, showFailed and
 * setCanBeClosed. mVastAd is set only in loadSuccess, so getVastAd and click rely on a completed
 * load.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import co.welvito.init.WelviTo;
import co.welvito.requests.RequestManager;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoAd extends InterstitialAd {

    /**
     * Delay before the ad may be closed, used when the ad response gives no positive skip value.
     */
    private static final int SKIP_SECONDS = 5;
    private ScheduledExecutorService worker;
    private ScheduledFuture future;

    private int mScreenOrientation;
    private VASTAd mVastAd;

    /**
     * Becomes true through setCanBeClosed, which the skip timer, a click, video completion, a
     * playback error or the view's load timeout can trigger.
     */
    boolean mCanBeClosed = false;

    public VideoAd(Context context, String key, String options) {
        super(context, key, options);

        // Starting orientation follows the display: 1080x1920 pixels gives portrait, while
        // 1920x1080 or a square display gives landscape.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    int getScreenOrientation() {
        return mScreenOrientation;
    }

    VASTAd getVastAd() {
        return mVastAd;
    }

    @Override
    Uri.Builder createUriBuilder(Context context) {
        return RequestManager.baseUrlBuilder(context, "ad", WelviTo.MASK_VIDEO);
    }

    @Override
    View createView() {
        return new VideoAdView(getContext(), this);
    }

    @Override
    void loadSuccess(int providerId) {
        VASTParser vastParser = new VASTParser();
        // A successful load still fails here, and the ad is dropped, if the response has no VAST
        // or it does not parse.
        if (getAd().getVAST() == null) {
            clearAd();
            loadFailed("Video ad format error. VAST is null");
        } else {
            mVastAd = vastParser.parse(getAd().getVAST());
            if (mVastAd == null) {
                clearAd();
                loadFailed("Video ad parsing error. VAST is invalid");
            } else {
                // The first media file's shape overrides the display-based guess. For example,
                // 1280x720 gives landscape, and equal sides also give landscape. Without a
                // creative or media files, the constructor's value stays.
                if (mVastAd.creative != null && mVastAd.creative.mediaFiles.size() > 0) {
                    VASTAd.MediaFile mediaFile = mVastAd.creative.mediaFiles.get(0);
                    if (mediaFile.height > mediaFile.width) {
                        mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                }
                super.loadSuccess(providerId);
            }
        }
    }

    @Override
    void trackImpression() {
        VASTHelper.trackImpression(getVastAd());
    }

    @Override
    void adShow() {
        startSkipTimer();
        super.adShow();
    }

    /**
     * A positive skip from the ad response is used as is; zero or a negative value falls back to 5
     * seconds.
     */
    private int getSkipTime() {
        if (getAd().getSkip() > 0) {
            return getAd().getSkip();
        }
        return SKIP_SECONDS;
    }

    void startSkipTimer() {
        // While a timer is pending, both fields are non-null, so a repeated call schedules
        // nothing; the task clears both fields when it fires.
        if (worker == null && future == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
            future = worker.schedule(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread, not the UI thread, so the onAdCanBeClosed
                    // listener is called off the main thread. The executor ends once this task
                    // returns.
                    future = null;
                    worker.shutdown();
                    worker = null;
                    setCanBeClosed();
                }
            }, getSkipTime(), TimeUnit.SECONDS);
        }
    }

    @Override
    void click() {
        setCanBeClosed();

        // Closing is allowed before the URL opens; only the first ClickThrough URL is opened, and
        // none when the list is empty or null.
        List<String> clickUrls = mVastAd.creative.videoClicks;
        if (clickUrls != null && clickUrls.size() > 0) {
            openClickUrl(clickUrls.get(0));
        }

        super.click();
    }

    /**
     * Can run several times, for example on the skip timer and then on completion, and each call
     * notifies the listener again.
     */
    void setCanBeClosed() {
        mCanBeClosed = true;
        if (mOnAdCanBeClosed != null)
            mOnAdCanBeClosed.onAdCanBeClosed();
    }

    @Override
    boolean canBeClosed() {
        return mCanBeClosed;
    }

}
