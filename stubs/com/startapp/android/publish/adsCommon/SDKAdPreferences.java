/* Stand-in for the StartApp SDK (not the real library): only the members this project calls. */
package com.startapp.android.publish.adsCommon;

public class SDKAdPreferences {

    public enum Gender {
        MALE, FEMALE
    }
}
