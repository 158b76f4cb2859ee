/* Stand-in for the myTarget SDK (not the real library): only the members this project calls. */
package com.my.target.common;

public final class MyTargetPrivacy {
    private static Boolean userConsent;

    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
