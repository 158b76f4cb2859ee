/*
 * Defines a g subclass whose a method casts the client to zzd and calls zzb on its zzakn()
 * service. It passes a d built on itself and the client's zzabk() value.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class c_2 extends g {
    c_2(GoogleApiClient client) {
        super(client);
    }

    @Override
    protected final void a(Api.zzb apiClient) throws RemoteException {
        zzd clientImpl = (zzd) apiClient;
        ((zzu) clientImpl.zzakn()).zzb(new d(this), clientImpl.zzabk());
    }

    @Override
    protected final Result zzb(Status status) {
        // The Status itself serves as the result.
        return status;
    }
}
