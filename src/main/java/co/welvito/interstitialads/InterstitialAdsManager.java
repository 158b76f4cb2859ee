package co.welvito.interstitialads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import co.welvito.common.WelviToContext;
import co.welvito.common.CacheSettings;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.interstitialads.rewarded.RewardedAdValues;
import co.welvito.logger.AdsATALog;
import co.welvito.logger.LogApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates one waterfall of interstitial or rewarded providers: walks the list in order to show
 * an ad, keeps a reserved provider as a fallback, and starts provider SDK initialization a few at
 * a time.
 */
public final class InterstitialAdsManager {

    /**
     * Fallback cache size used when the dashboard cache size is zero or negative.
     */
    private static final int ACTIVE_PROVIDER_LIMIT = 2;

    /**
     * Delay in seconds between runs of the periodic initialization check.
     */
    private static final int REINIT_INTERVAL_SEC = 10;


    private WelviToContext aContext;

    //Used to call showAd() that fails to find ad to show for interstitial ads.
    private InterstitialProvider reservedProvider = null;

    private List<InterstitialProvider> adProvidersList = new ArrayList<InterstitialProvider>();

    private int adProviderIndex = 0;//shows provider index in ArrayList per ad type

    private boolean initializationStarted = false;

    private boolean firstAdLoad = true;//shows that first ad is loaded and shown for interstitial ads

    private boolean allInitialized = false;  // indicates that all providers are initialized. Workaround.

    private boolean isInitializedWaiting = false;  // indicates that initialization of RTB ad provider.

    private int loadedProviderCount = 0;

    private int rtbProviderCount = 0;

    // indicates that user called the show method but current visible ads provider is not initialized.
    // so we wait for a initialization for the first loaded ads when user calls the method. (Workaround)
    private boolean tryShowWhenNotInitialized = false;
    private String zoneToShow = null;
    private boolean isShowing;
    //----------------------------------------------
    private String mAdType = "interstitial";
    private Runnable checkInitializationTask = null;

    // The periodic check runs on the main looper, where show calls and load callbacks change the
    // same counters and flags.
    private Handler checkInitializationHandler = null;


    /**
     * Used to pass ad-type information during callbacks notifications.
     */
    private LogApi logApi;

    /**
     * Whether to respect the providers' show limits or not.
     */
    private boolean isWithLimit;


    //----------------------------------------------


    /**
     * Used to manage multiple ad providers for different ad types.
     *
     */
    public InterstitialAdsManager(WelviToContext welviToContext) {
        if (welviToContext == null) throw new IllegalArgumentException("WelviToContext can't be null");
        this.aContext = welviToContext;
    }


    /**
     * Retrieves the ad type for which this manager is responsible.
     @return ad type e.g. #WelviTo.AdType.INTERSTITIAL.
     */
    protected String getAdType() {
        return mAdType;
    }

    /**
     * Retrieves the WelviToContext used by the manager service.
     */
    public WelviToContext getWelviToContext() {
        return aContext;
    }

    /**
     * Private method to get the interstitial's cache size preset in dashboard
     * @return Waterfall cache size
     */
    private int getCacheSize() {
        // This assumes the settings map holds a CacheSettings for the current ad type; a
        // missing entry throws NullPointerException here.
        CacheSettings cacheSettings = getWelviToContext().getWaterfallCacheSettings().get(getAdType());
        if(cacheSettings.getCacheSize() > 0)
        {
            return cacheSettings.getCacheSize();
        }
        // default value
        return ACTIVE_PROVIDER_LIMIT;
    }

    /**
     * Returns the weight of #WelviTo.AdType with the highest eCPM among the loaded ad providers for the ad-type.
     *
     * @return int weight of #WelviTo.AdType with the highest eCPM
     */
    public int getHighestAvailableWeight() {
        // List order is priority order, so the first available provider is the one with the
        // highest eCPM and the loop stops there.
        for(int i=0; i<adProvidersList.size(); i++) {
            InterstitialProvider adProv = adProvidersList.get(i);
            if (adProv.isAvailable(zoneToShow)) {
                // The provider weight is stored as text; a non-numeric value throws
                // NumberFormatException.
                return Integer.parseInt(adProv.getProvider().getProviderWeight());
            }
        }

        return 0;
    }

    /**
     * Checks if an ad is currently being shown or not for a particular ad type.
     * *
     * @return  boolean
     */
    public boolean isShowing() {return isShowing;}
    /**
     * Checks if an ad is available to show or not for a particular ad type.
     *
     * @param adType #WelviTo.AdType APType.INTERSTITIAL/ #WelviTo.AdType.REWARDED/ #WelviTo.AdType.REWARDED.
     * @return  boolean
     */
    public boolean isAvailable(String adType, String zoneToShow) {
        // A waterfall of only RTB providers reports available without checking any of them, since
        // RTB providers initialize on show.
        if(isOnlyRTBWaterfall()) {
            return true;
        }

        for(int i=0; i<adProvidersList.size(); i++) {
            InterstitialProvider adProv = adProvidersList.get(i);
            // The "interstitial" type matches a provider of any ad type; other types must match
            // exactly.
            if((adType.equals("interstitial") || adProv.getAdType().equals(adType)) && adProv.isAvailable(zoneToShow)) {
                return true;
            }
        }

        // With nothing available and the cache full of loaded providers, resets the count so a
        // further provider starts initializing.
        if(!allInitialized && loadedProviderCount == getCacheSize()) {
            loadedProviderCount = 0;
            startInitializationNextProvider(); // refresh
        }

        return false;
    }

    /**
     * Checks if an WelviTo is initialized or not.
     * Since we always initialize all providers we want to check if we have
     * one provider initialized or not.
     *
     * @return  boolean
     */
    public boolean isInitialized() {
        // True once the waterfall holds any provider, whether or not any has finished loading.
        if (adProvidersList.size()>0) {
            return true;
        }
        return false;
    }

    /**
     * Method to show an Interstitial Ad from the ad network with the highest eCPM.
     * * It should only be implemented when user sees a natural end to the flow of the app.
     */
    public void showInterstitial(String zoneToShow ) {
        // While an RTB provider is still initializing, show calls are dropped rather than queued.
        if(!isInitializedWaiting) {
            displayInterstitial("interstitial", zoneToShow);
        }
    }

    /**
     * Method to show Interstitial Ad or Incentivized Ad if available.
     *
     * @param adType 	if  #WelviTo.AdType.INTERSTITIAL, it only shows an Interstitial Ad
     * 					if  #WelviTo.AdType.REWARDED, it only shows an Incentivized Ad
     */
    public void showInterstitial(String adType, String zoneToShow) {

        if(!isInitializedWaiting) {
            displayInterstitial(adType, zoneToShow);
        }
    }

    private void displayInterstitial(String adType, String zoneToShow) {

        // Records the zone so providerLoadedSuccess can retry the show once a provider loads; the
        // search below still runs now.
        if(!isInitialized()) {
            tryShowWhenNotInitialized = true;
            this.zoneToShow = zoneToShow;

            LogApi.send(aContext, adType, false, false, 0, 1, 0, 72417, null, "2");
        }



        if(!findProviderToShowAd(getWelviToContext().getActivity(), adType, zoneToShow)) {

            // without a listener the reserved provider is always tried
            if (getWelviToContext().getInterstitialListener() == null || getWelviToContext().getInterstitialListener().onInterstitialFailedToShow(adType)) {
                if (null != reservedProvider) {
                    try {
                        // An RTB provider is initialized instead of shown, and its success or
                        // failure callback continues the show; further show calls are blocked
                        // until then.
                        if (reservedProvider.isRTB()) {
                            reservedProvider.initializeProviderSDK(getWelviToContext().getActivity(), zoneToShow);
                            isInitializedWaiting = true;
                        } else {
                            reservedProvider.showAd(zoneToShow);
                        }
                        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[reserved] =%s= show.", adType, reservedProvider.getProvider().getProviderName()));
                    } catch (Exception e) {
                        // A failing reserved provider is only logged so the caller does not get an
                        // exception.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected boolean findProviderToShowAd(Activity startedFromA, String adType, String zoneToShow) {
        return findProviderToShowAd(startedFromA, adType, zoneToShow, null, true);
    }

    /**
     * Method to find the Ad provider with the highest eCPM and currently available.
     * * It should only be implemented when user sees a natural end to the flow of the app.
     */
    protected boolean findProviderToShowAd(Activity startedFromA, String adType, String zoneToShow, LogApi logApi, boolean withlimit) {

        // Each search uses the passed logger or a new one for the current ad type, and remembers
        // the show limit mode and the zone for the RTB callbacks.
        this.logApi = (null == logApi) ? getLogApi() : logApi;
        this.isWithLimit = withlimit;
        this.zoneToShow = zoneToShow;

        if (adProvidersList.size()>0) {

            // Index past the end means every provider was tried without a show; the index resets
            // for the next call.
            if(adProvidersList.size() <= adProviderIndex) {
                adProviderIndex = 0;

                if(!allInitialized && loadedProviderCount == getCacheSize()) {
                    loadedProviderCount = 0;
                    startInitializationNextProvider(); // refresh
                }

                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider. Probably was initialized wrong adType.", adType));
                this.logApi.send(false, false, -2, 1, 0, zoneToShow, 72414, null);

                return false;
            }

            InterstitialProvider adProvider = adProvidersList.get(adProviderIndex);

            // For a specific ad type, providers of other types are skipped by moving to the next
            // index.
            if(!adType.equals("interstitial")) {
                if(!adProvider.getAdType().equals(adType)) {
                    adProviderIndex++;
                    return findProviderToShowAd(startedFromA, adType, zoneToShow, this.logApi, this.isWithLimit);
                }
            }

            // RTB providers stop the search here; successInitRTBProvider or failureInitRTBProvider
            // continues it later.
            if(adProvider.isRTB()) {
                isInitializedWaiting = true;
                adProvider.initializeProviderSDK(startedFromA, zoneToShow);
                return true;
            }

            // When the show limit is ignored, a provider past its show limit can still show.
            if(adProvider.isAvailable(zoneToShow) && (adProvider.getProvider().shouldShow() || !isWithLimit)) {
                tryShowWhenNotInitialized = false;
                isShowing = true;
                adProvider.showAd(zoneToShow);
                adProvider.getProvider().incShow();

                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.", adType, adProviderIndex, adProvider.getProvider().getProviderName()));

                this.logApi.send(true, false, adProviderIndex, Integer.parseInt(adProvider.getProvider().getProviderId()), adProvider.getRtbProviderId(), zoneToShow, 0, null);

                // The provider that just showed becomes the fallback for a later failed search.
                reservedProvider = adProvider;

                // A show from the last provider while the cache is full restarts loading, with the
                // count set to 1 rather than 0.
                if(!allInitialized && loadedProviderCount == getCacheSize() && adProviderIndex == adProvidersList.size()-1) {
                    loadedProviderCount = 1;
                    startInitializationNextProvider(); // refresh
                }

                // The next search starts again at the highest priority provider.
                adProviderIndex = 0;

                return true;
            } else {
                // An unavailable provider is asked to load again before the search moves on.
                adProvider.initializeProviderSDK(startedFromA, null);
            }

            this.logApi.send(false, false, adProviderIndex, Integer.parseInt(adProvider.getProvider().getProviderId()), adProvider.getRtbProviderId(), zoneToShow, 72414, null);

            adProviderIndex++;
            // After a full pass with the show limit, bans are cleared and the whole list is tried
            // once more without the limit; without the limit, the pass ends at the end-of-list
            // branch above.
            if(isWithLimit && adProviderIndex >= adProvidersList.size()) { // if shows limit is reached try again with no limit.
                adProviderIndex = 0;
                resetBan();
                return findProviderToShowAd(startedFromA, adType, zoneToShow, this.logApi, false);
            }

            return findProviderToShowAd(startedFromA, adType, zoneToShow, this.logApi, isWithLimit);
        }
        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no ready %s AdProviders. Please check WelviTo.isAvailableAd(WelviTo.%s) method or use callbacks.", adType, adType.toUpperCase()));
        this.logApi.send(false, false, 0, 1, 0, zoneToShow, 72416, null);
        return false;
    }

    /**
     * Reset bans in providers to let logic to know where ads is ready.
     */
    private void resetBan()
    {
        for(int i=0; i<adProvidersList.size(); i++) {
            adProvidersList.get(i).getProvider().resetBan();
        }
    }

    /**
     * Called when a provider finishes loading; it may complete a pending show and start loading
     * more providers until the cache size is reached.
     */
    protected void providerLoadedSuccess(InterstitialProvider provider, String adType) {

        loadedProviderCount = loadedProviderCount + 1;

        // Retries a show requested before any provider had loaded, unless an ad is already on
        // screen.
        if(tryShowWhenNotInitialized && !isShowing()) { // process a method call when a provider is not initialized.
            displayInterstitial(adType, zoneToShow);
        }

        if(loadedProviderCount < getCacheSize()) {
            startInitializationNextProvider(); // refresh
        }

        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %sProvider %s loaded success.", adType, provider.getProvider().getProviderName()));
        // The most recently loaded provider becomes the fallback.
        reservedProvider = provider;
    }

    void startInitializationNextProvider() {
        startInitializationNextProvider(true);
    }
    //Tries to initialize next REGULAR provider without started initialization
    void startInitializationNextProvider(boolean withAlreadyStartedCheck) {

        if(allInitialized) {
            return;
        }

        // set when the last provider was reached without starting a new initialization
        boolean allAlreadyStarted = false;

        // Each pass counts the RTB providers it walks past afresh, so the count never passes
        // their number in the list.
        rtbProviderCount = 0;

        for(int i=0; i<adProvidersList.size(); i++) {

            InterstitialProvider adProv = adProvidersList.get(i);

            if (adProv.isRTB()) {
                rtbProviderCount++;
                continue;
            }

            if(adProv.getInitializationState() == 0 || !withAlreadyStartedCheck) {
                adProv.initializeProviderSDK(aContext.getActivity(), null);

                // Starting the last provider in the list marks the whole waterfall as initialized.
                if(i == adProvidersList.size()-1) {
                    allInitialized = true;
                }
                break;
            } else if(i == adProvidersList.size()-1) {
                allAlreadyStarted = true;
            }
        }

        if(isOnlyRTBWaterfall()) {
            allInitialized = true;
        }

        // When every non-RTB provider up to the end had already started, runs once more without
        // the check, so the first one is initialized again.
        if(allAlreadyStarted && withAlreadyStartedCheck) {
            startInitializationNextProvider(false);
        }
    }

    /**
     *  To fill the priority list for Interstitial Ad providers according to eCPM set on the dashboard.
     *
     */
    public void createProviderPriorityLists(String adType, InterstitialAdProviderPopulateAdapter populateAdapter, boolean initAllProviders) {


        AdsATALog.i(String.format("WelviToSDK: %s module initialization started.", adType));
        //Init Interstitial ads providers

        try {

            // Resets index, counters and list before populating, so a second call replaces the
            // previous waterfall.
            mAdType = adType;

            adProviderIndex = 0;
            rtbProviderCount = 0;

            adProvidersList = new ArrayList<InterstitialProvider>();
            populateAdapter.populate(adProvidersList, this);

            if(adProvidersList.size()>0) {
                // Until something loads, the highest priority provider is the fallback.
                reservedProvider = adProvidersList.get(0);

                if(initAllProviders) {
                    initializeAllProviders();
                }

                AdsATALog.i(String.format("==========\nWelviToSDK: Instantiating %sProvider with the highest eCPM...", adType));

            } else {
                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider for further initialization.", adType));
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public boolean isInitializationStarted() {
        return initializationStarted;
    }

    /**
     *  To stop initialized providers when time ads is not expired.
     *
     */
    public void stop() {
        // Resets show and loading state but keeps the provider list, so initializeAllProviders can
        // start again.
        initializationStarted = false;
        firstAdLoad = true;
        adProviderIndex = 0;
        reservedProvider = null;
        allInitialized = false;
        loadedProviderCount = 0;
        rtbProviderCount = 0;
        tryShowWhenNotInitialized = false;

        // The pending check is dropped too; initializeAllProviders schedules it again.
        if (checkInitializationTask != null) {
            checkInitializationHandler.removeCallbacks(checkInitializationTask);
            checkInitializationTask = null;
        }

        for(int i=0; i<adProvidersList.size(); i++) {
            adProvidersList.get(i).stop();
        }
    }

    public void initializeAllProviders() {
        this.initializationStarted = true;
        startInitializationNextProvider();

        // RTB-only waterfalls need no periodic check because their providers initialize when
        // shown.
        if(!isOnlyRTBWaterfall()) {
            checkInitialization();
        }
    }

    /* Workaround. Modules periodically checks if all providers is initialized.*/
    void checkInitialization() {

        if(checkInitializationHandler == null) {
            checkInitializationHandler = new Handler(Looper.getMainLooper());
        }

        // At most one check is pending; the task clears the field before rescheduling itself.
        if (checkInitializationTask != null) {
            return;
        }

        checkInitializationTask = new Runnable() {
            @Override
            public void run() {
                // Cleared first so the checkInitialization call below can schedule the next run.
                checkInitializationTask = null;

                // The check only acts while nothing has loaded; once any provider loads, the chain
                // stops.
                if (loadedProviderCount == 0) {

                    /*
                    * If all providers was initialized, but we don't have loaded one, we should notify publisher to drop cached ad type.
                    * */
                    if (allInitialized) {
                        // Every provider has started and none is available, so the publisher is
                        // told of no fill and the waterfall is opened for another round.
                        if (!isAvailable(mAdType, zoneToShow)) {
                            notifyInterstitialLoadFail();
                            allInitialized = false;
                        }
                    }

                    startInitializationNextProvider();
                    checkInitialization();
                }
            }
        };
        checkInitializationHandler.postDelayed(checkInitializationTask, TimeUnit.SECONDS.toMillis(REINIT_INTERVAL_SEC));
    }

    /* Passes the update action to all providers whose initialization has started. */
    public void updateProvidersSDK(ProviderUpdateAction action, Activity startedFromA) {

        if(!initializationStarted) {
            return;
        }
        AdsATALog.i("WelviToSDK: " + this.getClass().getName() + ".updateProvidersSDK("+ action +")");

        // Any action other than resume cancels a pending show.
        if(action!=ProviderUpdateAction.RESUME){
            tryShowWhenNotInitialized = false;
        }

        for(int i=0; i<adProvidersList.size(); i++) {
            InterstitialProvider adProv = adProvidersList.get(i);
            // Providers that never started initializing get no lifecycle calls.
            if(adProv.getInitializationState()!= 0) {// only providers whose initialization has started
                adProv.updateProviderSDK(action, startedFromA);
            }
        }

    }


    /**
     *  To send log when provider initialization crashed.
     *
     */
    protected void initializeProviderCrash(InterstitialProvider adProvider) {

        if((adProvider == null) || (adProvider.getProvider() == null)) return;

        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: Provider %s initialize crash.", adProvider.getProvider().getProviderName()));

        // The provider id is parsed as an integer; a non-numeric id throws NumberFormatException.
        LogApi.send(aContext, mAdType, false, false, -3, Integer.parseInt(adProvider.getProvider().getProviderId()), adProvider.getRtbProviderId(), 72418, null, "I");
    }
    
    /**
     * Dismisses the ad of the reserved provider.
     */
    public void dismiss() {
        if (reservedProvider != null ) {
            reservedProvider.dismiss();
        }
    }

    protected boolean isFirstAdLoad() {
        return firstAdLoad;
    }

    protected void notifyFirstInterstitialLoad(final String provider) {

        // After stop or before initialization, load events are not passed to the listener.
        if(!initializationStarted) {
            return;
        }

        firstAdLoad = false;

        final Activity activity = getWelviToContext().getActivity();

        // Listener callbacks run on the UI thread and are skipped when there is no activity or
        // listener.
        if ((getWelviToContext().getInterstitialListener() != null) && (activity != null)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this code will be executed on the main thread
                    getWelviToContext().getInterstitialListener().onFirstInterstitialLoad(mAdType, provider);
                }
            });
        }

    }

    /**
     * Notify listeners no more waterfall left.
     */
    protected void notifyInterstitialLoadFail() {

        if(!initializationStarted) {
            return;
        }

        final Activity activity = getWelviToContext().getActivity();

        if ((getWelviToContext().getInterstitialListener() != null) && (activity != null)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this code will be executed on the main thread
                    getWelviToContext().getInterstitialListener().onInterstitialFailLoad(mAdType, "No Fill");
                }
            });
        }
    }

    protected void notifyInterstitialStarted(final String adType, final String provider) {
        final Activity activity = getWelviToContext().getActivity();

        if ((getWelviToContext().getInterstitialListener() != null) && (activity != null)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this code will be executed on the main thread
                    getWelviToContext().getInterstitialListener().onInterstitialStarted(adType, provider);
                }
            });
        }
    }

    protected void notifyInterstitialClicked(final InterstitialProvider adProvider) {

        final Activity activity = getWelviToContext().getActivity();

        if ((getWelviToContext().getInterstitialListener() != null) && (activity != null)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this code will be executed on the main thread
                    LogApi logApi2 = InterstitialAdsManager.this.logApi != null ? InterstitialAdsManager.this.logApi : getLogApi();
                    // The clicked provider's own position; adProviderIndex is reset to 0 after a show.
                    logApi2.send(true, true, adProvidersList.indexOf(adProvider), Integer.parseInt(adProvider.getProvider().getProviderId()), adProvider.getRtbProviderId(), zoneToShow, 0, null);
                    aContext.getInterstitialListener().onInterstitialClicked(adProvider.getAdType(), adProvider.getProvider().getProviderName());
                }
            });
        }
    }

    protected void notifyInterstitialClosed(final String adType, final String provider) {

        // Clearing the logger makes the next search create a new one.
        this.logApi = null;
        this.isShowing = false;

        final Activity activity = getWelviToContext().getActivity();

        if ((getWelviToContext().getInterstitialListener() != null) && (activity != null)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this code will be executed on the main thread
                    getWelviToContext().getInterstitialListener().onInterstitialClosed(adType, provider);
                }
            });
        }
    }

    public void notifyRewardedCompleted(final String providerName) {

        final Activity activity = getWelviToContext().getActivity();

        if ((getWelviToContext().getInterstitialListener() != null) && (activity != null)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // this code will be executed on the main thread
                    RewardedAdValues currencySettings = getWelviToContext().getCurrencySettings();
                    getWelviToContext().getInterstitialListener().onRewardedCompleted(providerName, currencySettings.getName(), currencySettings.getValue());
                }
            });
        }
    }

    /**
     * Creates {@link LogApi} instance for current ad type.
     * @return a new {@link LogApi} for the current ad type
     */
    private LogApi getLogApi() {
        return new LogApi(aContext, mAdType);
    }

    protected boolean isOnlyRTBWaterfall() {
        // The last initialization pass counts every provider only when all of them are RTB.
        return (rtbProviderCount == adProvidersList.size());
    }

    public void failureInitRTBProvider(Activity startedFromA, InterstitialProvider rtbProvider, String adType) {
        // Frees the show gate, then moves on to the next provider as the synchronous search would.
        isInitializedWaiting = false;

        LogApi logApi = this.logApi != null ? this.logApi : getLogApi();

        logApi.send(false, false, adProviderIndex, Integer.parseInt(rtbProvider.getProvider().getProviderId()), rtbProvider.getRtbProviderId(), zoneToShow, 72414, null);
        adProviderIndex++;
        if(isWithLimit && adProviderIndex >= adProvidersList.size()) { // if shows limit is reached try again with no limit.
            adProviderIndex = 0;
            resetBan();
            // With no activity, the search is not resumed after an RTB failure.
            if(startedFromA != null) {
                findProviderToShowAd(startedFromA, adType, zoneToShow, logApi, false);
            }
        } else {
            if(startedFromA != null) {
                findProviderToShowAd(startedFromA, adType, zoneToShow, logApi, isWithLimit);
            }
        }
    }

    public void successInitRTBProvider(Activity startedFromA, InterstitialProvider rtbProvider, String adType) {
        isInitializedWaiting = false;

        LogApi logApi = this.logApi != null ? this.logApi : getLogApi();

        // Applies the same availability and show limit rule as the synchronous path; otherwise it
        // is treated as a failure.
        if (rtbProvider.isAvailable(zoneToShow) && (rtbProvider.getProvider().shouldShow()||!isWithLimit)) {
            tryShowWhenNotInitialized = false;
            isShowing = true;
            rtbProvider.showAd(zoneToShow);
            rtbProvider.getProvider().incShow();

            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.", adType, adProviderIndex, rtbProvider.getProvider().getProviderName()));

            logApi.send(true, false, adProviderIndex, Integer.parseInt(rtbProvider.getProvider().getProviderId()), rtbProvider.getRtbProviderId(), zoneToShow, 0, null);

            reservedProvider = rtbProvider;

            if(!allInitialized && loadedProviderCount == getCacheSize() && adProviderIndex == adProvidersList.size()-1) {
                loadedProviderCount = 1;
                startInitializationNextProvider(); // refresh
            }

            adProviderIndex = 0;
        } else {
            failureInitRTBProvider(startedFromA, rtbProvider, adType);
        }
    }
}
