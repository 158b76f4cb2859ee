/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads.mediation;

/**
 * The host's answer to a load: onSuccess takes the loaded ad and returns the callback the ad
 * reports its events to.
 */
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {

    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(String error);
}
