/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

/**
 * Base of a mediation adapter. The host calls initialize once, then loadRewardedAd, and shows the
 * ad it is handed through the load callback.
 */
public abstract class Adapter {

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    public abstract void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                                        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback);
}
