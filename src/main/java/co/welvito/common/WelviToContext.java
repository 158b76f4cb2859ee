/*
 * Holds the SDK's shared state for one session and passes itself to each ad manager it builds. The
 * constructor creates the managers and the empty maps. setContext then stores the activity, logs a
 * Google Play Services version warning and resolves the plugin type. prepareProviders reads a
 * server JSON response into the GDPR and mute flags, the provider registry and the reward
 * settings. The registry is a list of ProviderItem, searched linearly by name, each mapping slot
 * names to AdProviderDTO settings.
 */
package co.welvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import co.welvito.adbanner.BannerAdsManager;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.interstitialads.InterstitialListener;
import co.welvito.interstitialads.rewarded.RewardedAdValues;
import co.welvito.logger.AdsATALog;
import co.welvito.nativeads.NativeAdsManager;
import co.welvito.nativeads.OnNativeAdsAvailabilityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class WelviToContext {
  /**
   * Compared only with the major number, which is the text before the first dot of a version
   * string.
   */
  static final int MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT = 10;

  private WelviToSdkPlugin welvitoSdkPlugin;
  private String welvitoSdkKey;

  private Activity activity;

  private InterstitialListener interstitialListener;
  private OnNativeAdsAvailabilityListener onNativeAdsAvailabilityListener;
  private List<ProviderItem> providersList;
  private Boolean isWaterFallInitialized = false;
  private Boolean isModerated = false;
  private Boolean isInHouseUsed = false;

  private RewardedAdValues currencySettings;

  /**
   * Holds only the server flag. The public getter also requires a consent answer.
   */
  private boolean isGDPRApplicable = false;
  private GDPRUserConsent gdprUserConsent = GDPRUserConsent.UNDEFINED;

  private boolean mute = false;

  private InterstitialAdsManager interstitialAdsManager;
  private InterstitialAdsManager imageAdsManager;
  private InterstitialAdsManager videoAdsManager;
  private InterstitialAdsManager rewardedAdsManager;
  private NativeAdsManager nativeAdsManager;
  private BannerAdsManager bannerAdsManager;
  private String adId;

  private Map<String, CacheSettings> waterfallCacheSettings;

  public InterstitialAdsManager getInterstitialAdsManager() {
    return interstitialAdsManager;
  }

  public InterstitialAdsManager getImageAdsManager() {
    return imageAdsManager;
  }

  public InterstitialAdsManager getVideoAdsManager() {
    return videoAdsManager;
  }

  public InterstitialAdsManager getRewardedAdsManager() {
    return rewardedAdsManager;
  }

  public NativeAdsManager getNativeAdsManager() {
    return nativeAdsManager;
  }

  public BannerAdsManager getBannerAdsManager() {
    return bannerAdsManager;
  }

  public void setInterstitialListener(InterstitialListener listener) {
    interstitialListener = listener;
  }

  public InterstitialListener getInterstitialListener() {
    return interstitialListener;
  }

  public void setOnNativeAdsAvailabilityListener(OnNativeAdsAvailabilityListener listener) {
    onNativeAdsAvailabilityListener = listener;
  }

  public OnNativeAdsAvailabilityListener getOnNativeAdsAvailabilityListener() {
    return onNativeAdsAvailabilityListener;
  }

  /**
   * Call order matters: if setPluginName ran first, loadMetadata keeps that plugin and skips the
   * manifest. A second call replaces the activity but leaves the plugin as it was.
   */
  public void setContext(Activity context) {
    activity = context;
    checkGooglePlayServicesVersion();
    loadMetadata();
  }

  private WelviToPluginName pluginName;

  /**
   * An unknown name maps to ANDROID through fromName.
   */
  public void setPluginName(WelviToPluginName pluginName) {
    this.pluginName = pluginName;
    welvitoSdkPlugin = WelviToSdkPlugin.fromName(pluginName.getValue());
  }

  public Activity getActivity() {
    return activity;
  }

  /**
   * Returns the same object as getActivity, typed as Context. It is null until setContext runs.
   */
  public Context getContext() {
    return activity;
  }

  public WelviToSdkPlugin getSdkPlugin() {
    return welvitoSdkPlugin;
  }

  public String getSdkKey() {
    return welvitoSdkKey;
  }

  public void setSdkKey(String key) {
    welvitoSdkKey = key;
  }

  public void setAdId(String advertisingId) {
    adId = advertisingId;
  }

  public String getAdId() {
    return adId;
  }

  /**
   * Resolves the plugin once and returns at once when one is already set. ANDROID is stored before
   * the try, so any failure, such as a missing meta-data bundle, leaves that default. A missing
   * welvito.sdk.plugin entry is logged and also ends as ANDROID through fromName(null).
   */
  private void loadMetadata() {
    if (welvitoSdkPlugin != null) return;

    welvitoSdkPlugin = WelviToSdkPlugin.ANDROID;

    try {
      String plugin;
      if (pluginName != null) {
        plugin = pluginName.getValue();
      } else {
        ApplicationInfo ai =
            activity
                .getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        plugin = bundle.getString("welvito.sdk.plugin");
      }
      if (plugin == null) {
        Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: welvito.sdk.plugin");
      }
      welvitoSdkPlugin = WelviToSdkPlugin.fromName(plugin);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
    } catch (NullPointerException e) {
      Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
    } catch (RuntimeException e) {
      Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
    } catch (Exception e) {
      Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
    }
  }

  /**
   * Both flags default to false when the key is absent. The parser is given this context, and the
   * reward settings then replace the default the constructor set.
   */
  public void prepareProviders(JSONObject response) {
    this.isGDPRApplicable = response.optBoolean("isGDPR_applicable", false);
    this.mute = response.optBoolean("mute", false);
    AdProviderParser parser = new AdProviderParser(this);
    parser.parse(response);

    currencySettings =
        AdProviderParser.parseCurrencySettings(response, "reward");
  }

  public RewardedAdValues getCurrencySettings() {
    return currencySettings;
  }

  /**
   * Returns the live map; nothing in this class fills it.
   */
  public Map<String, List<String>> getProvidersQueues() {
    return providersQueues;
  }

  private Map<String, List<String>> providersQueues;

  public List<ProviderItem> getProvidersList() {
    return providersList;
  }

  /**
   * Adds or replaces the DTO for one slot of a provider. There is at most one ProviderItem per
   * providerName, a null name included. A second put to the same slot overwrites the first.
   */
  public void putProvider(String providerName, String adType, AdProviderDTO provider) {
    Map<String, AdProviderDTO> map = null;

    for (ProviderItem item : providersList) {
      // The == test matches a null providerName against a null name. equals handles every other
      // case.
      if (item.name == providerName || (item.name != null && item.name.equals(providerName))) {
        map = item.types;
        break;
      }
    }

    // No item has this name yet, so a new one is appended, and the list keeps first-put order.
    if (map == null) {
      map = new HashMap<String, AdProviderDTO>();
      ProviderItem pi = new ProviderItem();
      pi.name = providerName;
      pi.types = map;
      providersList.add(pi);
    }

    map.put(adType, provider);
  }

  /**
   * Returns the live slot map, so changes made through it alter the registry. Returns null when no
   * item has this name.
   */
  public Map<String, AdProviderDTO> getProvider(String providerName) {
    Map<String, AdProviderDTO> map = null;

    for (ProviderItem item : providersList) {
      if (item.name == providerName || (item.name != null && item.name.equals(providerName))) {
        map = item.types;
        break;
      }
    }

    if (map != null) {
      return map;
    } else {
      return null;
    }
  }

  /**
   * Returns null when either the provider or its slot is absent.
   */
  public AdProviderDTO getProvider(String providerName, String type) {
    Map<String, AdProviderDTO> map = null;

    for (ProviderItem item : providersList) {
      if (item.name == providerName || (item.name != null && item.name.equals(providerName))) {
        map = item.types;
        break;
      }
    }

    if (map != null) {
      return map.get(type);
    } else {
      return null;
    }
  }

  private Map<String, String> targetingParams;
  private Map<String, List<String>> disabledProviders;

  /**
   * Writes into the same map that getTargetingParams returns. A later call with the same key
   * replaces the value.
   */
  public void setTargetingParam(String key, String value) {
    targetingParams.put(key, value);
  }

  public String getTargetingParam(String key) {
    return targetingParams.get(key);
  }

  public Map<String, String> getTargetingParams() {
    return targetingParams;
  }

  /**
   * Disabling the same slot twice stores it once. The name list is created on first use.
   */
  public void disableProvider(String adType, String providerName) {
    List<String> disabledProviderNames = disabledProviders.get(adType);
    if (disabledProviderNames == null) {
      disabledProviderNames = new ArrayList<String>();
      disabledProviders.put(adType, disabledProviderNames);
    }

    if (!disabledProviderNames.contains(providerName)) {
      disabledProviderNames.add(providerName);
    }
  }

  /**
   * Returns false for an ad type never passed to disableProvider. Names are matched with
   * List.contains, so by equals.
   */
  public boolean isProviderDisabled(String adType, String providerName) {
    List<String> disabledProviderNames = disabledProviders.get(adType);
    if (disabledProviderNames == null) return false;

    if (disabledProviderNames.contains(providerName)) return true;
    return false;
  }

  public boolean isWaterFallInitialized() {
    return isWaterFallInitialized;
  }

  public void setIsWaterFallInitialized(Boolean value) {
    isWaterFallInitialized = value;
  }

  public boolean isModerated() {
    return isModerated;
  }

  public void setIsModerated(Boolean value) {
    isModerated = value;
  }

  public Boolean isInHouseUsed() {
    return isInHouseUsed;
  }

  public void setIsInHouseUsed(Boolean value) {
    isInHouseUsed = value;
  }

  /**
   * Returns the installed package's versionName. Returns "0.0" when there is no context or the
   * package is not installed.
   */
  public String getGooglePlayServicesVersion() {
    if (getContext() == null) return "0.0";
    try {
      PackageInfo info =
          getContext().getPackageManager().getPackageInfo("com.google.android.gms", 0);
      return info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "0.0";
    }
  }

  /**
   * True when the provider's required version and the installed major version fall on the same
   * side of 10. A version of 0 always gives false. Examples: 11 with 12.4.x is true, 11 with 9.8.0
   * is false, and 5 with the fallback "0.0" is true.
   */
  public boolean isGooglePlayServicesValidForProvider(int version) {
    String gappsVersion = getGooglePlayServicesVersion();
    if (gappsVersion == null || version == 0) {
      return false;
    }
    // Only the major part is parsed: "12.4.51" gives 12.
    String[] versionParts = gappsVersion.split("\\.");
    int gappsVersionInt = 0;
    if (versionParts.length > 0) {
      gappsVersionInt = Integer.parseInt(versionParts[0]);
    }

    if (version >= MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT
        && gappsVersionInt >= MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT) {
      return true;
    }

    if (version < MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT
        && gappsVersionInt < MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT) {
      return true;
    }

    return false;
  }

  /**
   * Only logs and changes no state, so a low version does not stop setContext from going on.
   */
  public void checkGooglePlayServicesVersion() {
    String googlePlayServicesVersion = getGooglePlayServicesVersion();

    // versionName can be null for an installed package, and this branch reports that case.
    if (googlePlayServicesVersion == null) {
      AdsATALog.e(
          "Undefined Google Play Services version. Please check"
              + " for include google play services library 10.2.0+");
      return;
    }

    String[] versionParts = googlePlayServicesVersion.split("\\.");
    int gappsVersionInt = 0;
    if (versionParts.length > 0) {
      gappsVersionInt = Integer.parseInt(versionParts[0]);
    }

    if (gappsVersionInt < MIN_GOOGLE_PLAY_SERVICES_VERSION_SUPPORT) {
      AdsATALog.e(
          "Google Play Services version is "
              + googlePlayServicesVersion
              + ". It must be 10.2.0"
              + " or higher");
    }
  }

  /**
   * Any call records an explicit answer, which isGDPRApplicable needs before it can return true.
   */
  public void setUserConsent(boolean isUserConsent) {
    if (isUserConsent) {
      gdprUserConsent = GDPRUserConsent.CONSENT;
    } else {
      gdprUserConsent = GDPRUserConsent.NOT_CONSENT;
    }
  }

  /**
   * True only when the server marked GDPR as applicable and the user has answered either way.
   * Before setUserConsent is called it is always false.
   */
  public boolean isGDPRApplicable() {
    return isGDPRApplicable && gdprUserConsent != GDPRUserConsent.UNDEFINED;
  }

  public GDPRUserConsent getGdprUserConsent() {
    return gdprUserConsent;
  }

  /**
   * Returns the live map, which is empty after construction.
   */
  public Map<String, CacheSettings> getWaterfallCacheSettings() {
    return waterfallCacheSettings;
  }

  public boolean isMute() {
    return mute;
  }

  /**
   * One entry per provider name. types maps a slot or type name to that provider's settings.
   */
  class ProviderItem {
    String name;
    Map<String, AdProviderDTO> types;
  }

  /**
   * The WelviTo argument is checked for null but not stored.
   */
  public WelviToContext(WelviTo welvito) {
    if (welvito == null) {
      throw new IllegalArgumentException("WelviTo can't be null");
    }

    // Default reward settings, so getCurrencySettings has a value before prepareProviders runs.
    currencySettings = new RewardedAdValues("", "0");

    // Four separate interstitial managers, each given this context. The getters return them by
    // role.
    interstitialAdsManager = new InterstitialAdsManager(this);
    imageAdsManager = new InterstitialAdsManager(this);
    videoAdsManager = new InterstitialAdsManager(this);
    rewardedAdsManager = new InterstitialAdsManager(this);
    nativeAdsManager = new NativeAdsManager(this);
    bannerAdsManager = new BannerAdsManager(this);

    // Empty collections. putProvider, setTargetingParam and disableProvider write into these
    // without null checks, so they must exist before any such call.
    providersList = new ArrayList<ProviderItem>();
    providersQueues = new HashMap<String, List<String>>();
    targetingParams = new HashMap<String, String>();
    disabledProviders = new HashMap<String, List<String>>();
    waterfallCacheSettings = new HashMap<String, CacheSettings>();
  }
}
