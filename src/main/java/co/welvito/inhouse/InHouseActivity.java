package co.welvito.inhouse;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.inhouse.provider.WelviToProvider;

/**
 * Full-screen show of an in-house ad from its downloaded files: the video first when the ad has
 * one, then the image for the current orientation (or the other one). A rewarded video can be
 * closed only once it has ended.
 */
public class InHouseActivity extends Activity {

    /**
     * The ad and its listener cannot travel in the Intent, so they wait here until onCreate takes
     * them.
     */
    private static InterstitialAd sInterstitialAd;
    private static InterstitialAdEventListener sListener;

    private InterstitialAd mInterstitialAd;
    private InterstitialAdEventListener mListener;
    private Ad mAd;
    private ImageView mImageView;
    private VideoView mVideoView;
    private Button mCloseButton;

    /**
     * A second start before onCreate runs overwrites the first pair, so only the latest ad is
     * shown.
     */
    static void start(Activity activity, InterstitialAd interstitialAd, InterstitialAdEventListener listener) {
        sInterstitialAd = interstitialAd;
        sListener = listener;
        activity.startActivity(new Intent(activity, InHouseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInterstitialAd = sInterstitialAd;
        mListener = sListener;
        // Cleared straight away so the statics do not keep this ad and listener alive after the
        // show.
        sInterstitialAd = null;
        sListener = null;
        // Recreated by the system after the process died: there is no ad to show any more.
        if (mInterstitialAd == null) {
            finish();
            return;
        }

        mAd = mInterstitialAd.getAd();
        Bitmap image = getImage();
        String videoPath = getVideoPath();
        // A non-null videoPath only means the ad has a video url. Whether the file is there shows
        // up later, through the error listener.
        if (image == null && videoPath == null) {
            mListener.onAdShowFailed();
            finish();
            return;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        };

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);

        mImageView = new ImageView(this);
        // The image may be null when only a video exists; the end card is then an empty black
        // view.
        mImageView.setImageBitmap(image);
        mImageView.setOnClickListener(onClickListener);
        layout.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mCloseButton = new Button(this);
        mCloseButton.setText("Close");
        mCloseButton.setVisibility(View.GONE);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        if (videoPath != null) {
            mImageView.setVisibility(View.GONE);
            mVideoView = new VideoView(this);
            mVideoView.setOnClickListener(onClickListener);
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The reward is given only when playback ends normally, never on error.
                    if (mInterstitialAd.isRewardTypeInitialized()) {
                        mListener.onAdRewardComplete();
                    }
                    showEndCard();
                }
            });
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // No reward; the image, if any, is shown instead.
                    showEndCard();
                    return true;
                }
            });
            layout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mVideoView.setVideoPath(videoPath);
            mVideoView.start();
            // A rewarded video hides the close button until completion or error, and onBackPressed
            // ignores back until then.
            if (!mInterstitialAd.isRewardTypeInitialized()) {
                mCloseButton.setVisibility(View.VISIBLE);
            }
        } else {
            mCloseButton.setVisibility(View.VISIBLE);
        }

        // Added last, so in the FrameLayout it draws above both the image and the video.
        layout.addView(mCloseButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(layout);

        // Fires once per created activity, after the views are in place.
        mListener.onAdShow();
    }

    /**
     * The downloaded image for the current orientation, else the other one; null when neither
     * file can be read.
     */
    private Bitmap getImage() {
        if (mAd == null || mAd.getStatic() == null) {
            return null;
        }
        String first = mAd.getStatic().getImagePortrait();
        String second = mAd.getStatic().getImageLandscape();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            first = mAd.getStatic().getImageLandscape();
            second = mAd.getStatic().getImagePortrait();
        }
        Bitmap image = BitmapFactory.decodeFile(getFilePath(first));
        if (image == null) {
            image = BitmapFactory.decodeFile(getFilePath(second));
        }
        return image;
    }

    /**
     * The downloaded video, only for the video and reward types.
     */
    private String getVideoPath() {
        // mInterstitialAd is non-null here, because onCreate returns early otherwise.
        if (mAd == null || !mInterstitialAd.isVideoTypeInitialized()) {
            return null;
        }
        String url = mAd.getVideo().getDownload();
        if (url == null || url.length() == 0) {
            return null;
        }
        return getFilePath(url);
    }

    /**
     * Where InterstitialAd saved the file of that url.
     */
    private String getFilePath(String url) {
        // For example, folder "<dir>" and file name "<name>" give "<dir>/<name>".
        return String.format("%s/%s", mInterstitialAd.getTempDestinationFolder(), mInterstitialAd.getFileNameFromUrl(url));
    }

    private void showEndCard() {
        // Only reached from the video listeners, so mVideoView is set.
        mVideoView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mCloseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the ad's target and leaves its click id in WelviToProvider under the advertised app's
     * package, where that app's next settings request picks it up.
     */
    private void click() {
        mListener.onAdClick();

        // getClickId is "" when absent, never null, so checking the length is enough.
        if (mAd.getClickId().length() != 0) {
            ContentValues values = new ContentValues();
            // The row is keyed by the store id. Utilities.getInHouseClickId in the advertised app
            // finds it by its own package name.
            values.put(WelviToProvider.APP_NAME, mAd.getStoreId());
            values.put(WelviToProvider.APP_СLICK, mAd.getClickId());
            getContentResolver().insert(Uri.parse(String.format("content://%s/%s", WelviToProvider.AUTHORITY, WelviToProvider.APP_PATH)), values);
        }

        // onAdClick has already fired even when there is no url to open.
        if (mAd.getClickUrl().length() != 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mAd.getClickUrl()));
            startActivity(intent);
        }
    }

    /**
     * Back closes the ad only when the close button is shown.
     */
    @Override
    public void onBackPressed() {
        // mCloseButton is null when onCreate returned before building the views.
        if (mCloseButton == null || mCloseButton.getVisibility() == View.VISIBLE) {
            close();
        }
    }

    private void close() {
        // Null when the activity was recreated without an ad.
        if (mListener != null) {
            mListener.onAdClose();
        }
        finish();
    }

}
