/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.auth.api.signin.internal;

import android.os.DeadObjectException;
import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

/**
 * The sign-in service client: its bound remote service (null while disconnected) and the
 * sign-in options it was built with.
 */
class zzd implements Api.zzb {
    private final zzu service;
    private final GoogleSignInOptions options;

    zzd(zzu service, GoogleSignInOptions options) {
        this.service = service;
        this.options = options;
    }

    /** The bound service; a disconnected client throws, as a dead binder does. */
    IInterface zzakn() throws DeadObjectException {
        if (service == null) {
            throw new DeadObjectException();
        }
        return service;
    }

    GoogleSignInOptions zzabk() {
        return options;
    }
}
