/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A plain coloured view. */
public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }
}
