/*
 * Contract for filling an ad manager's provider list from configuration.
 */
package co.welvito.interstitialads;

import java.util.List;

public interface InterstitialAdProviderPopulateAdapter {
    
    public void populate(List<InterstitialProvider> listProvider, InterstitialAdsManager manager);

}
