/*
 * Runs the provider waterfall for one BannerAdContainer. When the shared BannerAdsManager reports
 * the priority list, it fills adProvidersList and initializes the provider at adProviderIndex,
 * arming a 5-second timeout. Providers report through providerLoadedSuccess or providerLoadedFail,
 * and a timeout or failure sends nextProviderToShowAd to the next index; past the end it wraps to
 * 0 and tells the container the load failed. After each full pass it waits 15 seconds, and after
 * too many passes it stops advancing. Timers post their work to the main looper, where the index
 * and flags change; pausing cancels them and resuming arms again the ones that were pending.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.os.Handler;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;
import co.welvito.logger.LogApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WelviToBanner implements BannerAdsManager.OnPriorityListCreatedListener {
    /**
     * Seconds a provider gets to report a load before startCheckInit moves on.
     */
    private static final int INIT_TIMEOUT_SEC = 5;
    /**
     * Seconds to wait after each full pass over the list, and again after resuming a paused wait.
     */
    private static final int TIMEOUT_SEC = 15;
    /**
     * Limit on full passes; see the check in nextProviderToShowAd.
     */
    private static final int ATTEMPT_COUNT = 10;
    private List<BannerProvider> adProvidersList = new ArrayList<>();
    /**
     * Position of the provider being tried. It wraps to 0 after the last entry, and the failure
     * path in loadNextAd sets it to -1 so the next advance lands on 0.
     */
    private int adProviderIndex = 0;
    /**
     * Provider switches since the last success; nextProviderToShowAd divides it by the list size
     * to count passes.
     */
    private int attemptNextCount = 0;
    private BannerAdContainer bac;
    private LogApi logApi;
    /**
     * Name of the provider that last loaded, cleared whenever the waterfall advances.
     */
    private String lastLoadedProvider;
    private BannerAdsManager bannerAdsManager;
    static Boolean isBannerAvailable = false;
    // This banner's own flag; the static one above answers for the app, and is shared by all
    // banners.
    private boolean isLoaded = false;
    // The timers a pause cancelled, and the retry step, so that resuming can start them again.
    private boolean isInitCheckPaused;
    private boolean isReInitPaused;
    /**
     * A cancelled future cannot run again, so the step itself is kept to be scheduled anew.
     */
    private Runnable bannerReInitTask;
    private ScheduledFuture bannerInitFuture;
    private ScheduledFuture bannerReInitFuture;
    /**
     * Each timer has its own single-thread executor, shut down and replaced whenever that timer is
     * armed again or stopped.
     */
    private ScheduledExecutorService bannerInitWorker;
    private ScheduledExecutorService bannerReInitWorker;

    protected WelviToBanner(BannerAdContainer bac) {
        // Only stores the container and fetches the shared manager; nothing is registered until
        // attach.
        this.bac = bac;
        bannerAdsManager = WelviTo.getWelviToContextForBanner(this).getBannerAdsManager();
    }

    public static boolean isBannerAvailable() {
        // Reads the static flag, so it answers for whichever banner last changed it, not for this
        // instance.
        return isBannerAvailable;
    }

    protected BannerAdsManager getBannerAdsManager() {
        return bannerAdsManager;
    }

    void attach() {
        // The waterfall starts only when the manager calls onPriorityListCreated.
        bannerAdsManager.addOnPriorityListCreatedListener(this);
    }

    void destroy() {
        // Unregisters first, so no new priority list can restart the waterfall, then cancels both
        // timers.
        bannerAdsManager.removeOnPriorityListCreatedListener(this);
        stopWorkers();
    }

    @Override
    public void onPriorityListCreated() {
        // In test mode a BannerAdTest fills the container in place of the provider waterfall.
        if (WelviTo.isTestModeEnabled()) {
            final WelviToContext welviToContext = WelviTo.getWelviToContextForBanner(this);
            BannerAdTest bat = new BannerAdTest(bac.getContext());
            bat.createBanner(bac, welviToContext.isWaterFallInitialized(), welviToContext.isModerated());
        } else createProviderPriorityLists();
    }

    protected boolean isProviderActive(String adProviderName) {
        // True only for the provider at the current index, so a caller can tell whether a report
        // comes from the provider now being tried.
        return (adProvidersList.size() > 0 && adProviderIndex < adProvidersList.size() && adProvidersList
                .get(adProviderIndex).getProviderDTO().getProviderName().equals(adProviderName));
    }

    protected boolean isProviderHighestECPM(String adProviderName) {
        // Compares with index 0, the head of the priority list, whatever the current index is.
        return (adProvidersList.size() > 0 && adProvidersList.get(0).getProviderDTO().getProviderName().equals(
                adProviderName));
    }

    // Moves on to the next provider if the current one has not delivered a banner within the timeout.
    private void startCheckInit() {
        // Only one timeout check runs at a time; a second call while one is pending replaces it,
        // so each provider gets its own timeout.

        final int checkIndex = adProviderIndex;

        Runnable initCheckTask = new Runnable() {
            @Override
            public void run() {
                // The index captured when the timer was armed must still be current, and nothing
                // may have loaded. Example: armed at index 2, if the waterfall has since moved to
                // 3 or a load arrived, the old timer does nothing.
                if (checkIndex == adProviderIndex && !isLoaded) {
                    AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: INITIALIZATION TIMED OUT");
                    nextProviderToShowAd();
                }
            }
        };

        if (bannerInitFuture != null) {
            bannerInitFuture.cancel(true);
            bannerInitFuture = null;
        }
        if (bannerInitWorker != null) {
            bannerInitWorker.shutdown();
            bannerInitWorker = null;
        }
        // Each check gets a fresh single-thread executor for its delay; the timeout task itself
        // runs on the main looper.
        bannerInitWorker = Executors.newSingleThreadScheduledExecutor();
        bannerInitFuture = bannerInitWorker.schedule(onMainLooper(initCheckTask), INIT_TIMEOUT_SEC, TimeUnit.SECONDS);
    }

    protected void initializeProvider() {
        // Resets both flags so the timeout check and the retry loop treat the new provider as not
        // yet loaded.
        isBannerAvailable = false;
        isLoaded = false;
        // An index past the end advances instead, which wraps it to 0.
        if (adProviderIndex < adProvidersList.size()) {
            final BannerProvider provider = adProvidersList.get(adProviderIndex);
            Handler mainHandler = new Handler(bac.getContext().getMainLooper());
            // The SDK setup is posted to the main looper, while the timeout is armed at once on
            // the calling thread.
            mainHandler.post(new Runnable() {
                public void run() {
                    provider.initializeProviderSDK(bac.getContext(), bac);
                }
            });
            startCheckInit();
        } else {
            nextProviderToShowAd();
        }
    }

    void providerLoadedFail() {
        isLoaded = false;
        // A failure advances only when logging exists and the index is in range; before
        // createProviderPriorityLists has run, it only clears isLoaded.
        if (logApi != null && adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            BannerProvider provider = adProvidersList.get(adProviderIndex);
            final AdProviderDTO providerDTO = provider.getProviderDTO();
            // Provider ids must be numeric strings, or parseInt throws here.
            logApi.send(true, false, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), provider.getRtbProviderId(), null, 92786, null, "_X");
            nextProviderToShowAd();
        }
    }

    protected void nextProviderToShowAd() {
        // Returns while a retry wait is pending, so timeouts or failures reported during those 15
        // seconds cannot advance the index again; the scheduled step clears the handles when it
        // runs.
        if (bannerReInitWorker != null && bannerReInitFuture != null) return;

        lastLoadedProvider = null;
        if (adProvidersList.size() > 0) {
            if (logApi != null && adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
                final BannerProvider provider = adProvidersList.get(adProviderIndex);
                AdProviderDTO providerDTO = provider.getProviderDTO();
                logApi.send(false, false, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), provider.getRtbProviderId(), 72414, null);
            }
            // Example with 3 providers: index 2 becomes 3, which is past the end, so it wraps to 0
            // and the container is told this pass failed.
            adProviderIndex = adProviderIndex + 1;

            if (adProvidersList.size() <= adProviderIndex) {
                adProviderIndex = 0;
                bac.notifyBannerFailedToLoad();
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Clears the retry handles so the guard in this method does not block the
                    // next advance, also when a late success cancels the step.
                    if (bannerReInitFuture != null) bannerReInitFuture = null;
                    if (bannerReInitWorker != null) {
                        bannerReInitWorker.shutdown();
                        bannerReInitWorker = null;
                    }
                    // Nothing happens when a provider has loaded and the container holds a view,
                    // as after a success during the retry wait.
                    if (!isLoaded || bac.getChildCount() == 0) {
                        attemptNextCount++;
                        // Guards only the log line; initializeProvider handles an index past the
                        // end itself.
                        if (adProviderIndex < adProvidersList.size()) {
                            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: SWITCHED TO THE PROVIDER: " + adProvidersList.get(adProviderIndex).getProviderDTO().getProviderName() + " attempt " + attemptNextCount);
                        }
                        initializeProvider();
                    }
                }
            };

            // Give up after too many full passes; after each full pass over the list, wait before retrying.
            if (attemptNextCount / adProvidersList.size() > ATTEMPT_COUNT) {
                attemptNextCount = 0;
                adProviderIndex = 0;
                AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
            } else if (attemptNextCount > 0 && attemptNextCount % adProvidersList.size() == 0) {
                if (bannerReInitFuture != null) {
                    bannerReInitFuture.cancel(true);
                    bannerReInitFuture = null;
                }
                if (bannerReInitWorker != null) {
                    bannerReInitWorker.shutdown();
                    bannerReInitWorker = null;
                }
                bannerReInitWorker = Executors.newSingleThreadScheduledExecutor();
                bannerReInitTask = runnable;
                bannerReInitFuture = bannerReInitWorker.schedule(onMainLooper(runnable), TIMEOUT_SEC, TimeUnit.SECONDS);
            } else {
                // Runs at once on the calling thread, so the next provider starts without delay.
                runnable.run();
            }

        } else {
            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
        }
    }

    protected void initializeProviderCrash(String adProviderName, Activity activity) {
        AdsATALog.i(String.format("#ADSMANAGER-BANNER NOTIFICATION: Provider %s initialize crash.", adProviderName));
        WelviToContext welviToContext = bannerAdsManager.getWelviToContext();
        // Logs only the first provider with that name, using index -3. It does not advance the
        // waterfall; that is left to the pending timeout check.
        for (int i = 0; i < adProvidersList.size(); i++) {
            BannerProvider provider = adProvidersList.get(i);
            AdProviderDTO providerDTO = provider.getProviderDTO();
            if (providerDTO.getProviderName().equals(adProviderName)) {
                LogApi.send(welviToContext, "banner", false, false, -3, Integer.parseInt(providerDTO.getProviderId()), provider.getRtbProviderId(), 72418, null, "I");
                break;
            }
        }
    }

    protected void providerLoadedSuccess(String providerName) {
        // Setting isLoaded makes any pending timeout check a no-op. Resetting attemptNextCount
        // restarts the pass count after a success.
        isBannerAvailable = true;
        isLoaded = true;
        if (logApi != null && adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            BannerProvider provider = adProvidersList.get(adProviderIndex);
            AdProviderDTO providerDTO = provider.getProviderDTO();
            logApi.send(true, false, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), provider.getRtbProviderId(), 0, null);
            logApi.send(true, false, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), provider.getRtbProviderId(), null, 92785, null, "_X");
        }
        lastLoadedProvider = providerName;
        attemptNextCount = 0;
    }

    void providerClick() {
        // Logs a click for the provider at the current index; no waterfall state changes.
        if (logApi != null && adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            BannerProvider provider = adProvidersList.get(adProviderIndex);
            AdProviderDTO providerDTO = provider.getProviderDTO();
            logApi.send(true, true, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), provider.getRtbProviderId(), 0, null);
        }
    }

    protected void createProviderPriorityLists() {
        AdsATALog.i("WelviToSDK: Banner module initialization started.");

        WelviToContext context = WelviTo.getWelviToContextForBanner(this);
        BannerAdProviderPopulateAdapter adapter = new BannerAdProviderPopulateBase(context);

        try {
            // A fresh list replaces the old one on each priority-list event, and the waterfall
            // restarts at index 0.
            adProvidersList = new ArrayList<>();
            adapter.populate(adProvidersList, context.getProvidersQueues().get("banner"));

            adProviderIndex = 0;
            if (adProvidersList.size() > 0) {
                // logApi is set before initializeProvider, since the advance, success and click
                // paths log only when it exists, and providerLoadedFail advances only then.
                logApi = new LogApi(context, "banner");
                initializeProvider();
                AdsATALog.i("==========\n" + "WelviToSDK: Instantiating BannerProvider with the highest eCPM...");
            } else {
                AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
            }


        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    // Runs the task on the main looper, where the providers report, so the waterfall's state is
    // read and changed on one thread only.
    private Runnable onMainLooper(final Runnable task) {
        // The wrapper runs on the executor thread and only posts. Once posted, the task runs even
        // if its future is later cancelled.
        return new Runnable() {
            @Override
            public void run() {
                new Handler(bac.getContext().getMainLooper()).post(task);
            }
        };
    }

    /**
     * Used by destroy and by pause; bannerReInitTask is left in place for resume.
     */
    private void stopWorkers() {
        if (bannerInitFuture != null) {
            bannerInitFuture.cancel(true);
            bannerInitFuture = null;
        }
        if (bannerInitWorker != null) {
            bannerInitWorker.shutdown();
            bannerInitWorker = null;
        }

        if (bannerReInitFuture != null) {
            bannerReInitFuture.cancel(true);
            bannerReInitFuture = null;
        }
        if (bannerReInitWorker != null) {
            bannerReInitWorker.shutdown();
            bannerReInitWorker = null;
        }
    }

    protected void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        AdsATALog.i("WelviToSDK: " + this.getClass().getName() + ".updateProvidersSDK(" + action + ")");
        // Pausing cancels both the timeout and the retry timers so no provider switch happens
        // while paused; resuming starts again, in full, the ones that were pending.
        if (action == ProviderUpdateAction.PAUSE) {
            // The |= keeps a flag set across repeated pauses, and a timer counts only while still
            // pending. Example: pausing twice while the timeout is pending sets the flag on the
            // first call, stopWorkers clears the future, and the second call keeps the flag true.
            isInitCheckPaused |= bannerInitFuture != null && !bannerInitFuture.isDone();
            isReInitPaused |= bannerReInitFuture != null && !bannerReInitFuture.isDone();
            stopWorkers();
        } else if (action == ProviderUpdateAction.RESUME) {
            if (isInitCheckPaused) startCheckInit();
            // Checks the future so that a retry wait armed again between pause and resume is not
            // scheduled twice.
            if (isReInitPaused && bannerReInitFuture == null) {
                bannerReInitWorker = Executors.newSingleThreadScheduledExecutor();
                bannerReInitFuture = bannerReInitWorker.schedule(onMainLooper(bannerReInitTask), TIMEOUT_SEC, TimeUnit.SECONDS);
            }
            // Cleared on every resume, so a second resume starts nothing.
            isInitCheckPaused = false;
            isReInitPaused = false;
        }
        for (int i = 0; i < adProvidersList.size(); i++) {
            BannerProvider provider;
            try {
                provider = adProvidersList.get(i);
                // Providers whose initialization state is 0 are skipped; one that throws is logged
                // and the rest still get the action.
                if (provider != null && provider.getInitializationState() != 0) {
                    provider.updateProviderSDK(action, activity);
                }
            } catch (Throwable e) {
                AdsATALog.e(e.getMessage(), e);
            }
        }
    }

    /**
     * The container passes the opposite of its own auto-refresh flag; only providers already in
     * the list are updated.
     */
    protected void setAutoRefreshProvidersSDK(boolean enabled) {
        AdsATALog.i("WelviToSDK: " + this.getClass().getName() + ".setAutoRefresh(" + enabled + ")");
        for (int i = 0; i < adProvidersList.size(); i++) {
            BannerProvider provider = adProvidersList.get(i);
            if (provider != null) {
                provider.setAutoRefresh(enabled);
            }
        }
    }

    protected void loadNextAd() {
        if (adProvidersList.size() == 0) return;

        try {
            // Always starts from the first provider in the list, not from the current index.
            adProviderIndex = 0;
            adProvidersList.get(adProviderIndex).loadNextAd();
        } catch (NullPointerException npe) {
            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider. Probably you didn't initialize this adType.");
            isBannerAvailable = false;
            isLoaded = false;
            adProviderIndex = -1;
            nextProviderToShowAd();
        }
    }
}
