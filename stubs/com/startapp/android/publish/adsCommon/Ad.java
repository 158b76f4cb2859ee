/* Stand-in for the StartApp SDK (not the real library): only the members this project calls. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Base of the SDK's ad objects; the listeners get the ad itself back.
 */
public abstract class Ad {
    protected Context context;
    protected String errorMessage;
    protected AdType type;
    protected AdDisplayListener.NotDisplayedReason notDisplayedReason;

    protected Ad(Context context) {
        this.context = context;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public AdType getType() {
        return type;
    }

    public AdDisplayListener.NotDisplayedReason getNotDisplayedReason() {
        return notDisplayedReason;
    }

    public enum AdType {
        NON_VIDEO, VIDEO
    }
}
