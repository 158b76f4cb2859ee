/*
 * Defines a g subclass that sends its GoogleSignInOptions, with a b_2 built on itself, to the
 * zzakn() service of the zzd client. It turns a failure Status into a GoogleSignInResult that has
 * no account.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class a_2 extends g {
    /**
     * Kept alongside the options; the methods shown read only b.
     */
    final Context a;
    final GoogleSignInOptions b;

    a_2(GoogleApiClient client, Context context, GoogleSignInOptions options) {
        super(client);
        this.a = context;
        this.b = options;
    }

    @Override
    protected final void a(Api.zzb apiClient) throws RemoteException {
        ((zzu) ((zzd) apiClient).zzakn()).zza(new b_2(this), this.b);
    }

    @Override
    protected final Result zzb(Status status) {
        return new GoogleSignInResult(null, status);
    }
}
