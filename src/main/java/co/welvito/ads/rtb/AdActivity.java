package co.welvito.ads.rtb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Full-screen host of an RTB interstitial or video ad. The close button appears once the ad can
 * be closed; closing reports onAdClose and finishes.
 */
public class AdActivity extends Activity {

    /**
     * The ad cannot travel in the Intent, so it waits here until onCreate takes it.
     */
    private static InterstitialAd sInterstitialAd;

    private InterstitialAd mInterstitialAd;
    private View mAdView;
    private Button mCloseButton;

    static void startActivity(Context context, InterstitialAd interstitialAd) {
        // Only one ad can wait here. A second startActivity before onCreate replaces the first ad.
        sInterstitialAd = interstitialAd;
        Intent intent = new Intent(context, AdActivity.class);
        // Started from a non-Activity context the new task flag is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInterstitialAd = sInterstitialAd;
        // Cleared once taken, so the static field no longer holds the ad and a later recreation
        // finds null.
        sInterstitialAd = null;
        // Recreated by the system after the process died: there is no ad to show any more.
        if (mInterstitialAd == null) {
            finish();
            return;
        }

        // The orientation comes from the ad before any view is made.
        setRequestedOrientation(mInterstitialAd.getScreenOrientation());

        FrameLayout layout = new FrameLayout(this);

        mCloseButton = new Button(this);
        mCloseButton.setText("Close");
        // Hidden until the ad allows closing, by callback or by the check after createView.
        mCloseButton.setVisibility(View.GONE);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Set before the view is made, since the view may already allow the close.
        mInterstitialAd.setOnAdCanBeClosed(new InterstitialAd.OnAdCanBeClosed() {
            @Override
            public void onAdCanBeClosed() {
                // May come from a timer thread, e.g. the video skip delay.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCloseButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        mAdView = mInterstitialAd.createView();
        layout.addView(mAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(mCloseButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        // Covers an ad that can be closed from the start and so may never call onAdCanBeClosed.
        if (mInterstitialAd.canBeClosed()) {
            mCloseButton.setVisibility(View.VISIBLE);
        }

        setContentView(layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only ad views that implement IAdView follow the Activity's pause and resume.
        if (mAdView instanceof IAdView) {
            ((IAdView) mAdView).onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView instanceof IAdView) {
            ((IAdView) mAdView).onResume();
        }
    }

    /**
     * Back closes the ad only when the close button could.
     */
    @Override
    public void onBackPressed() {
        // With no ad, back simply finishes.
        if (mInterstitialAd == null || mInterstitialAd.canBeClosed()) {
            close();
        }
    }

    private void close() {
        if (mInterstitialAd != null) {
            // The listener is dropped first, so a late callback does not touch the button of a
            // finishing Activity.
            mInterstitialAd.setOnAdCanBeClosed(null);
            mInterstitialAd.close();
        }
        finish();
    }

}
