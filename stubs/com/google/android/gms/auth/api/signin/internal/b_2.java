/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.auth.api.signin.internal;

/** Callback of a a_2 call, handed to the remote service. */
final class b_2 {
    final a_2 call;

    b_2(a_2 call) {
        this.call = call;
    }
}
