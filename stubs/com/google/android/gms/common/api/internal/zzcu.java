/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.common.api.internal;

/** Signalled by a GoogleApiClient when its sign-in has finished. */
public interface zzcu {

    void zzabi();
}
