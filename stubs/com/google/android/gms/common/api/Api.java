/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.common.api;

public final class Api {

    private Api() {
    }

    /** A connected service client that API calls run on. */
    public interface zzb {
    }
}
