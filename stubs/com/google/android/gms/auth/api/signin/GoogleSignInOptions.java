/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.auth.api.signin;

/** The options a sign-in call passes to the sign-in service; the project does not read them. */
public final class GoogleSignInOptions {
}
