/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A plain coloured view in place of the video player. */
public class MediaLayout extends View {
    public MediaLayout(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(239, 81, 35));
    }
}
