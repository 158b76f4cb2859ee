/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.internal.zzcu;

/**
 * A client bound to the service client its API calls run on. It has no sign-in in flight, so a
 * sign-in callback handed to zza is signalled at once.
 */
public class GoogleApiClient {
    private final Api.zzb client;

    public GoogleApiClient(Api.zzb client) {
        this.client = client;
    }

    /** The service client the API calls run on. */
    public Api.zzb getClient() {
        return client;
    }

    /** Takes a callback for the end of the sign-in; true when it will be signalled. */
    public boolean zza(zzcu callback) {
        callback.zzabi();
        return true;
    }
}
