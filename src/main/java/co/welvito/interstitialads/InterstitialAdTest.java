/*
 * Shows a full-screen Dialog over the given activity, with a coloured label naming the ad type and
 * the two flags, plus a Close button that dismisses it. The three public methods differ only in
 * the type word and colour they pass to display.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Test mode ads: plain full-screen views made in code instead of a provider's ad. No listener
 * events are sent.
 */
public class InterstitialAdTest {

    public static void displayTestImage(Activity activity, boolean waterfallInitialized, boolean moderated) {
        display(activity, "image", Color.rgb(0, 128, 255), waterfallInitialized, moderated);
    }

    public static void displayTestVideo(Activity activity, boolean waterfallInitialized, boolean moderated) {
        display(activity, "video", Color.rgb(0, 160, 80), waterfallInitialized, moderated);
    }

    public static void displayTestRewarded(Activity activity, boolean waterfallInitialized, boolean moderated) {
        display(activity, "rewarded", Color.rgb(230, 120, 0), waterfallInitialized, moderated);
    }

    private static void display(Activity activity, String type, int color, boolean waterfallInitialized, boolean moderated) {
        // The no-title full-screen theme makes the dialog cover the whole screen. The dialog is
        // final so the Close listener can dismiss it.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout layout = new FrameLayout(activity);

        TextView text = new TextView(activity);
        text.setBackgroundColor(color);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        // %b prints each flag as true or false, e.g. "WelviTo test video ad", "waterfall
        // initialized: true", "moderated: false" on three lines.
        text.setText(String.format("WelviTo test %s ad\nwaterfall initialized: %b\nmoderated: %b", type, waterfallInitialized, moderated));
        layout.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Added after the text, so the FrameLayout draws it on top, pinned to the top-right
        // corner.
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        dialog.setContentView(layout);
        dialog.show();
    }
}
