package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import java.util.Set;

/**
 * Contract every banner network adapter implements; BannerAdProviderPopulateBase also expects a
 * static isProviderInstalled and an AdProviderDTO constructor on each implementation.
 */
public interface BannerProvider {

  /**
   * Stores the container and starts the provider; results are reported back through the
   * container's manager.
   */
  void initializeProviderSDK(Context context, BannerAdContainer mBac);

  /**
   * Get supported sizes for current provider
   */
  Set<AdSize> getSupportedSizes();

  /**
   * Banner ad load
   */
  void loadNextAd();

  /**
   * Method updates provider SDK actions.
   */
  void updateProviderSDK(ProviderUpdateAction action, Activity activity);

  /**
   * Enables or disables auto refresh
   */
  void setAutoRefresh(boolean isRefresh);

  /**
   * Returns the initializationState of the provider
   *
   * @return the initializationState of the provider
   */
  int getInitializationState();

  /**
   * Returns provider DTO
   * @return provider DTO
   */
  AdProviderDTO getProviderDTO();

  /**
   * @return rtb provider id
   */
  int getRtbProviderId();

  /**
   * @return minimal supported android api version
   */
  int getMinAndroidApiVer();

  /**
   * @return minimal supported Google Play Services major version
   */
  int getSupportedGooglePlayServicesMajorVersion();
}
