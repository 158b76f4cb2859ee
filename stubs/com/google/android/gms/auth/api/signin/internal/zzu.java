/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/** The remote sign-in service; each call is handed the callback of the pending call. */
interface zzu extends IInterface {

    void zza(b_2 callback, GoogleSignInOptions options) throws RemoteException;

    void zzb(d callback, GoogleSignInOptions options) throws RemoteException;

    void zzc(f callback, GoogleSignInOptions options) throws RemoteException;
}
