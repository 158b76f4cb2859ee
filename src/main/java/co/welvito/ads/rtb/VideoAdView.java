/*
 * A full-screen view that plays the VAST ad's first media file in a VideoView, with a centred
 * spinner and a bottom-left remaining-time label over it. Once the view is attached, playback
 * starts from a post to the main thread. The first onPrepared marks the ad as shown and starts a
 * 500 ms timer that updates the label and reports quartile events. Completion, a playback error or
 * a 10-second load timeout make the VideoAd closable. onPause and onResume save and restore the
 * playback position, and each reports a VAST event through VASTHelper.
 */
package co.welvito.ads.rtb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import co.welvito.logger.AdsATALog;

import java.util.Timer;
import java.util.TimerTask;

public class VideoAdView extends FrameLayout implements IAdView {

    private static final int MAX_WAIT_LOAD_TIME_SECONDS = 10;
    private VideoAd mVideoAd;
    private Handler mHandler;
    private VideoView mVideoView;
    private TextView mVideoTimeline;
    private Timer mVideoTimer;
    private ProgressBar mProgressBar;
    /**
     * Playback position in milliseconds from the previous timer tick; each quartile event fires
     * only on the tick that moves past its mark.
     */
    int prevPlaybackTime = 0;
    /**
     * Playback position in milliseconds saved by onPause and restored by onResume.
     */
    private int position = 0;

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            VASTHelper.trackEvent(mVideoAd.getVastAd(), "complete");
            // Cancelling the timer stops the label updates and any quartile event after complete
            // has been reported.
            if (mVideoTimer != null) {
                mVideoTimer.cancel();
                mVideoTimer = null;
            }
            if (mVideoView != null) {
                mVideoView.suspend();
                mVideoView.stopPlayback();
            }
            mVideoAd.setCanBeClosed();
        }
    };

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The first successful prepare is treated as the ad being shown: impression, adShow
            // and the countdown all start here, and clicks are accepted only from this point. A
            // later prepare, after the app returns from the background, only resumes playback.
            mProgressBar.setVisibility(GONE);
            if (mVideoAd.isShown()) {
                return;
            }
            VASTHelper.trackEvent(mVideoAd.getVastAd(), "start");
            mVideoAd.trackImpression();
            mVideoAd.adShow();
            startTimer();

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVideoAd.click();
                }
            });
        }
    };

    @SuppressWarnings("deprecation")
    public VideoAdView(@NonNull Context context, VideoAd videoAd) {
        super(context);
        this.mVideoAd = videoAd;
        this.mHandler = new Handler(Looper.getMainLooper());

        setBackgroundColor(Color.BLACK);
        // Child order sets the drawing order: the video fills the view, then the label and the
        // spinner are added on top of it.
        LayoutParams videoViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoViewParams.gravity = Gravity.CENTER;
        mVideoView = new VideoView(getContext());
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AdsATALog.e("co.welvito.ads.rtb.VideoAdView: onError: " + what + " " + extra);
                mVideoAd.setCanBeClosed();
                mVideoAd.showFailed();
                // Returning true keeps VideoView from its default error handling, which would
                // report the failed ad as complete.
                return true;
            }
        });
        mVideoView.setOnPreparedListener(onPreparedListener);
        mVideoView.setOnCompletionListener(onCompletionListener);

        addView(mVideoView, videoViewParams);


        float scale = getResources().getDisplayMetrics().density;
        LayoutParams timelineViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        timelineViewParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // 5 dp converted to pixels: at density 2.0 this gives 10 px, used as the top and right
        // margins.
        int pad = (int) (5 * scale);
        timelineViewParams.setMargins(0, pad, pad, 0);
        mVideoTimeline = new TextView(getContext());
        // Shown until the first timer tick, about 500 ms after onPrepared, replaces it with the
        // countdown.
        mVideoTimeline.setText("buffering...");
        mVideoTimeline.setTextColor(0xFF999999);
        addView(mVideoTimeline, timelineViewParams);

        LayoutParams progressParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        progressParam.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(getContext());
        addView(mProgressBar, progressParam);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted to the main looper, so it runs on the UI thread after onAttachedToWindow has
        // returned.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VASTAd.Creative creative = mVideoAd.getVastAd().creative;
                VASTAd.MediaFile mediaFile = null;
                if (creative != null && creative.mediaFiles.size() > 0) {
                    mediaFile = mVideoAd.getVastAd().creative.mediaFiles.get(0);
                }

                // Without a media file or a URL nothing plays, showFailed is reported and no load
                // timeout is scheduled.
                if (mediaFile == null || mediaFile.url == null) {
                    mVideoAd.showFailed();
                } else {
                    if (mVideoView != null) {
                        mVideoView.setVideoURI(Uri.parse(mediaFile.url));
                        mVideoView.start();
                    } else {
                        // No video view to play in: the ad failed to show
                        mVideoAd.showFailed();
                    }

                    // After 10000 ms, if onPrepared has not yet marked the ad as shown, the user
                    // may close it; playback itself is not stopped.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mVideoAd.isShown()) {
                                mVideoAd.setCanBeClosed();
                            }
                        }
                    }, MAX_WAIT_LOAD_TIME_SECONDS * 1000);
                }
            }
        };
        mHandler.post(runnable);
    }

    private void startTimer() {
        mVideoTimer = new Timer();
        // java.util.Timer runs ticks on its own thread, so each tick moves to the UI thread before
        // touching the VideoView or the label; this needs the context to be an Activity. The first
        // tick comes after 500 ms, then one every 500 ms.
        mVideoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoView != null) {
                            int playbackTime = mVideoView.getCurrentPosition();
                            int videoDuration = mVideoView.getDuration();
                            // Remaining time rounded up to whole seconds: a duration of 15000 with
                            // position 12300 gives 2.7, shown as 3.
                            long seconds = Math.round(Math.ceil(((videoDuration - playbackTime) / 1000.0)));

                            // The marks come from integer division: for 20000 ms they are 5000,
                            // 10000 and 15000. The else-if chain reports at most one event per
                            // tick, the earliest mark crossed. A tick going from 4800 to 5300
                            // fires firstQuartile, and a backward move fires nothing.
                            int quartile = videoDuration / 4;
                            if (playbackTime >= quartile && playbackTime > prevPlaybackTime && prevPlaybackTime < quartile) {
                                VASTHelper.trackEvent(mVideoAd.getVastAd(), "firstQuartile");
                            } else {
                                int midpoint = videoDuration / 2;
                                if (playbackTime >= midpoint && playbackTime > prevPlaybackTime && prevPlaybackTime < midpoint) {
                                    VASTHelper.trackEvent(mVideoAd.getVastAd(), "midpoint");
                                } else {
                                    int thirdQuartile = quartile * 3;
                                    if (playbackTime >= thirdQuartile && playbackTime > prevPlaybackTime && prevPlaybackTime < thirdQuartile) {
                                        VASTHelper.trackEvent(mVideoAd.getVastAd(), "thirdQuartile");
                                    }
                                }
                            }
                            // Stored after the checks, so the next tick compares against this
                            // position.
                            prevPlaybackTime = playbackTime;
                            mVideoTimeline.setText(String.format("%s seconds remaining...", seconds));
                        }
                    }
                });
            }
        }, 500, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ad is closed: the countdown stops with it, whether or not the video completed.
        if (mVideoTimer != null) {
            mVideoTimer.cancel();
            mVideoTimer = null;
        }
    }

    @Override
    public void onPause() {
        VASTHelper.trackEvent(mVideoAd.getVastAd(), "pause");
        if (mVideoView != null) {
            // The position is saved before pausing so that onResume can seek back to it if the
            // video restarts; the pause event is reported even without a video view.
            position = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    public void onResume() {
        VASTHelper.trackEvent(mVideoAd.getVastAd(), "resume");
        if (mVideoView != null) {
            // Seeking before start resumes from the saved point instead of the beginning.
            mVideoView.seekTo(position);
            mVideoView.start();
        }
    }

}
