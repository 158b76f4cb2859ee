/*
 * Turns the interstitial AdColony provider into a rewarded one. Construction, the installation
 * check and the base setup all go to the parent class. init then also registers an AdColony reward
 * listener, and only rewards that the SDK marks as successful reach rewardComplete.
 */
package co.welvito.interstitialads.rewarded;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.interstitialads.InterstitialAdsManager;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

import java.util.Map;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public final class ProviderAdColony extends co.welvito.interstitialads.ProviderAdColony
{
    protected static boolean isProviderInstalled()
    {
        return co.welvito.interstitialads.ProviderAdColony.isProviderInstalled();
    }

    public ProviderAdColony(final String adType, final Map<String, AdProviderDTO> provider, final InterstitialAdsManager interstitialAdsManager)
    {
        super(adType, provider, interstitialAdsManager);
    }

    @Override
    protected void init(final Activity activity, final String zoneName)
    {
        super.init(activity, zoneName);

        // The listener is set through the static AdColony entry point rather than on an ad object.
        // A reward whose success() is false is dropped without any report.
        AdColony.setRewardListener(new AdColonyRewardListener()
        {
            @Override
            public void onReward(final AdColonyReward adColonyReward)
            {
                if (adColonyReward.success())
                {
                    rewardComplete();
                }
            }
        });
    }
}
