/*
 * Defines what the waterfall manager needs from each ad network: loading through
 * initializeProviderSDK, availability per zone, showing, lifecycle updates, and an RTB flag, since
 * the manager initializes RTB providers only when a show is requested.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

public interface InterstitialProvider {

    boolean isAvailable(String zoneToShow) ;
    void initializeProviderSDK(Activity startedFromA, String zoneToShow);
    void showAd(String zoneToShow);
    void dismiss();
    public void stop();
    String getAdType();
    void updateProviderSDK(ProviderUpdateAction action, Activity startedFromActivity);

    public AdProviderDTO getProvider();
    public int getRtbProviderId();
    public boolean isRTB();
    /**
     * The manager treats 0 as not yet started: it starts initialization for such providers and
     * leaves them out of lifecycle updates.
     */
    public int getInitializationState();


    int getSupportedGooglePlayServicesMajorVersion();

    int getMinAndroidApiVer();

}
