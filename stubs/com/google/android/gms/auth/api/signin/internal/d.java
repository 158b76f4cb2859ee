/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.auth.api.signin.internal;

/** Callback of a c_2 call, handed to the remote service. */
final class d {
    final c_2 call;

    d(c_2 call) {
        this.call = call;
    }
}
