/* Stand-in for the StartApp SDK (not the real library): only the members this project calls. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public class StartAppSDK {

    /**
     * Does nothing here; StartApp starts its SDK with these ids.
     */
    public static void init(Activity activity, String developerId, String applicationId, boolean enableReturnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
