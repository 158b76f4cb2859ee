package co.welvito.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.welvito.logger.AdsATALog;

import java.io.InputStream;
import java.net.URL;

/**
 * View that shows a {@link NativeAd}: icon, title, text, main image and call to action, one under
 * another. Provider SDKs may move these children into their own views while an ad is attached, so
 * they are all direct children of this layout.
 */
public final class NativeAdView extends LinearLayout {

    /**
     * Shown behind the icon and main image until a bitmap arrives, and kept when none does.
     */
    private static final int PLACEHOLDER_COLOR = Color.LTGRAY;

    private NativeAd nativeAd;

    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionTextView;
    private MediaLayout mediaLayout;
    private TextView ctaTextView;

    public NativeAdView(Context context) {
        super(context);
        createViews(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createViews(context);
    }

    private void createViews(Context context) {
        setOrientation(VERTICAL);

        iconView = new ImageView(context);
        iconView.setBackgroundColor(PLACEHOLDER_COLOR);
        // dp(48) at density 2.625 gives 126 px.
        addView(iconView, new LinearLayout.LayoutParams(dp(48), dp(48)));

        titleView = new TextView(context);
        addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        descriptionTextView = new TextView(context);
        addView(descriptionTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mediaLayout = new MediaLayout(context);
        addView(mediaLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180)));

        ctaTextView = new TextView(context);
        addView(ctaTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // The cast truncates: dp(180) at density 1.33 is 239.4, so 239 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the ad in this view: the previous ad is detached, the assets are filled in, the ad is
     * attached and its impression tracked. A click on the view goes to the ad. Null only clears
     * the view.
     */
    public void setNativeAd(NativeAd nativeAd) {
        // The old ad is detached before the assets change, so its SDK lets go of these views
        // before the new ad attaches to them.
        if (this.nativeAd != null) {
            this.nativeAd.detachFromView();
        }
        this.nativeAd = nativeAd;

        if (nativeAd == null) {
            titleView.setText(null);
            descriptionTextView.setText(null);
            ctaTextView.setText(null);
            // Clearing also resets the image tags, so downloads still running for the old ad are
            // dropped.
            loadImage(iconView, null);
            loadImage(mediaLayout.getImageView(), null);
            return;
        }

        titleView.setText(nativeAd.getTitle());
        descriptionTextView.setText(nativeAd.getDescriptionText());
        ctaTextView.setText(nativeAd.getCtaText());
        loadImage(iconView, nativeAd.getIconUrl());
        loadImage(mediaLayout.getImageView(), nativeAd.getImageUrl());

        // Set before attaching, so an SDK that registers its own click handling on this view
        // replaces it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a click after setNativeAd(null) does
                // nothing.
                if (NativeAdView.this.nativeAd != null) {
                    NativeAdView.this.nativeAd.displayAndHandleClick(getContext());
                }
            }
        });

        // The ad is attached before the impression is tracked. Each call, even for the same ad,
        // fires the impression again.
        nativeAd.attachToView(this);
        nativeAd.trackImpression();
    }

    public View getTitleView() {
        return titleView;
    }

    public View getDescriptionTextView() {
        return descriptionTextView;
    }

    public View getIconView() {
        return iconView;
    }

    public View getCtaTextView() {
        return ctaTextView;
    }

    public MediaLayout getMediaLayout() {
        return mediaLayout;
    }

    /**
     * Without a URL the view keeps a plain placeholder. The URL is kept as the view's tag, so an
     * image that arrives after the ad was replaced is dropped.
     */
    private static void loadImage(ImageView imageView, String url) {
        imageView.setTag(url);
        // Cleared first, so the old ad's image does not stay under the new ad while the new one
        // loads.
        imageView.setImageDrawable(null);
        if (url == null || url.length() == 0) {
            return;
        }
        // Runs on the thread pool rather than AsyncTask's serial default, so the icon and main
        // image download in parallel.
        new ImageLoadTask(imageView, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the ad's main image; SDKs add their own media views on top of it.
     */
    public static class MediaLayout extends FrameLayout {

        private ImageView imageView;

        MediaLayout(Context context) {
            super(context);
            imageView = new ImageView(context);
            imageView.setBackgroundColor(PLACEHOLDER_COLOR);
            // CENTER_CROP fills the 180 dp box and crops the image rather than letterboxing it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public ImageView getImageView() {
            return imageView;
        }
    }

    /**
     * Downloads and decodes the image off the UI thread; a failure leaves the placeholder.
     */
    private static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private String url;

        ImageLoadTask(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            InputStream in = null;
            try {
                in = new URL(url).openStream();
                // decodeStream returns null for data it cannot decode; the placeholder then stays.
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                AdsATALog.i(String.format("#NativeAdView: image %s not loaded: %s", url, e.getMessage()));
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread. A newer loadImage has reset the tag, so a result for an old
            // URL is discarded. A null tag never matches.
            if (bitmap != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
