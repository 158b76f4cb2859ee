package co.welvito.adbanner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Test mode banner: a plain view made in code instead of a provider's banner.
 */
class BannerAdTest {

    private Context context;

    BannerAdTest(Context context) {
        this.context = context;
    }

    /**
     * Puts the test banner into the container and reports it loaded to the container's listener.
     */
    void createBanner(BannerAdContainer bac, boolean waterfallInitialized, boolean moderated) {
        // 320x50 for any size not named below. Sizes are in dp: at density 2.0 the default becomes
        // 640x100 px.
        int width = 320;
        int height = 50;
        if (bac.getSize() == AdSize.BANNER_300x50) {
            width = 300;
        } else if (bac.getSize() == AdSize.BANNER_300x250) {
            width = 300;
            height = 250;
        } else if (bac.getSize() == AdSize.BANNER_728x90) {
            width = 728;
            height = 90;
        }
        float density = context.getResources().getDisplayMetrics().density;

        TextView view = new TextView(context);
        view.setBackgroundColor(Color.rgb(0, 128, 255));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(String.format("WelviTo test banner\nwaterfall initialized: %b, moderated: %b", waterfallInitialized, moderated));

        // The int cast truncates: 320 dp at density 1.5 is exactly 480 px, but 50.5 would become
        // 50.
        bac.addView(view, new LinearLayout.LayoutParams((int) (width * density), (int) (height * density)));
        // Set before notifyBannerLoad, so anything that call triggers already reads the banner as
        // available.
        WelviToBanner.isBannerAvailable = true;
        bac.notifyBannerLoad();
    }
}
