/* Stand-in for Google Play Services (not the real library): only the members this project calls. */
package com.google.android.gms.common.api;

/** The outcome of an API call. */
public interface Result {

    Status getStatus();
}
