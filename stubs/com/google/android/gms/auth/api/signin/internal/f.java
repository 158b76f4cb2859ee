/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.auth.api.signin.internal;

/** Callback of a e call, handed to the remote service. */
final class f {
    final e call;

    f(e call) {
        this.call = call;
    }
}
