/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Base of the sign-in API calls. zza() runs the call on the client's service client; when the
 * remote service cannot take it, the call ends with the failure result of zzb(Status).
 */
abstract class g {
    /** Play Services' status code for an internal error, given to a failed remote call. */
    private static final int INTERNAL_ERROR = 8;

    private final GoogleApiClient client;

    g(GoogleApiClient client) {
        this.client = client;
    }

    protected abstract void a(Api.zzb client) throws RemoteException;

    protected abstract Result zzb(Status status);

    /**
     * Returns the failure result, or null when the service took the call (its answer would come
     * through the callback handed to it).
     */
    final Result zza() {
        try {
            a(client.getClient());
            return null;
        } catch (RemoteException e) {
            return zzb(new Status(INTERNAL_ERROR));
        }
    }
}
