/* Stand-in for the myTarget SDK (not the real library): only the members this project calls. */
package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A plain coloured view holding the ImageView the ad's image goes into. */
public class MediaAdView extends FrameLayout {
    private final ImageView imageView;

    public MediaAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(204, 0, 51));
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
