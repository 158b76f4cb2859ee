/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads.mediation;

/** The host's targeting for a custom-event request; the project does not read it. */
public interface MediationAdRequest {
}
