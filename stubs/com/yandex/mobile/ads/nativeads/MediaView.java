/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/** A plain coloured view in place of the ad's media. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 204, 0));
    }
}
