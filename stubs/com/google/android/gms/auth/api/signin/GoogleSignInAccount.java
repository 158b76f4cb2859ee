/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.auth.api.signin;

/** The signed-in account of a GoogleSignInResult; the project only passes null. */
public final class GoogleSignInAccount {

    private GoogleSignInAccount() {
    }
}
