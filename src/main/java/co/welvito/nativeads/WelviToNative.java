/*
 * Runs one native ad request across an ordered queue of provider names, collecting ads until count
 * is reached or the attempts run out, and reports to an AdLoadListener. The static loadAd
 * registers the request in adRequests, and makeStep then drives a loop. loadAd() picks the
 * provider at currentProviderIndex, and the provider calls onLoadAdSuccess or onLoadAdFailed.
 * Those post to the main looper, where notifyLoadAd or notifyFailLoadAd choose the next step. In
 * async mode each batch is delivered as it arrives; otherwise all ads are delivered together at
 * the end.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.os.Handler;

import co.welvito.common.AdProviderDTO;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;
import co.welvito.logger.LogApi;

import java.util.ArrayList;
import java.util.List;

/**
 * База для нативной рекламы. Ее экземпляр создается при загрузке нативной рекламы.
 * Не отдавать реализацию наследнику данного класса
 */
public final class WelviToNative implements NativeAdProvider.OnAdClickListener, NativeAdProvider.OnAdLoadListener {

    /**
     * Limit on attemptCount, which counts both passes over the queue and RETRY_SAME_PROVIDER
     * steps.
     */
    public static final int MAX_ATTEMPT_COUNT = 5;
    /**
     * Live requests; an instance counts as completed once removed from here, so every callback
     * checks membership before acting. Guarded by its own monitor.
     */
    private static List<WelviToNative> adRequests = new ArrayList<>();

    /**
     * Ads collected so far across all providers; compared with count to decide whether to
     * continue.
     */
    private List<NativeAd> ads = new ArrayList<>();
    private NativeAdsManager nativeAdsManager;
    private Context context;
    private List<String> queue;
    private int count;
    /**
     * When true, a successful but short load moves on to the next provider; when false, the queue
     * restarts at index 0.
     */
    private boolean tryNextProvider;
    private boolean async;
    private AdLoadListener adLoadListener;
    private LogApi logApi;

    private int currentProviderIndex;
    private int lastLoadedProviderIndex;

    /**
     * Incremented on every RETRY_SAME_PROVIDER step, including the first step, and on every wrap
     * past the end of the queue. So the first pass runs with the value 1.
     */
    int attemptCount = 0;

    private WelviToNative(NativeAdsManager nativeAdsManager, Context context, List<String> queue,
                        int count, boolean tryNextProvider, boolean async, AdLoadListener adLoadListener) {
        this.nativeAdsManager = nativeAdsManager;
        this.context = context;
        this.queue = queue;
        this.count = count;
        this.tryNextProvider = tryNextProvider;
        this.async = async;
        this.adLoadListener = adLoadListener;
        logApi = new LogApi(nativeAdsManager.getWelviToContext(), "native");
    }

    protected static void loadAd(NativeAdsManager nativeAdsManager, Context context, int count, boolean tryNextProvider, boolean async, AdLoadListener adLoadListener) {
        // Both early returns only log; the listener gets no callback in these cases.
        if (!nativeAdsManager.isInitialized()) {
            AdsATALog.i("#WelviToNative NOTIFICATION: There is no available Native AdProvider. Probably you didn't initialize this adType.");
            return;
        }

        List<String> nativeQueue = nativeAdsManager.getProviderQueue();
        if (nativeQueue.size() == 0) {
            AdsATALog.i("#WelviToNative NOTIFICATION: There is no available Native AdProvider. Probably you didn't initialize this adType.");
            return;
        }

        WelviToNative welviToNative = new WelviToNative(nativeAdsManager, context, nativeQueue, count, tryNextProvider, async, adLoadListener);

        // Registered before the first step, so isCompleted is false when this request's callbacks
        // arrive.
        synchronized (adRequests) {
            adRequests.add(welviToNative);
        }

        AdsATALog.i(String.format("#WelviToNative: Start loading %s providers, count=%d, random=%b, async=%b", nativeQueue.size(), count, tryNextProvider, async));
        // The first step is RETRY_SAME_PROVIDER, so attemptCount becomes 1 and the provider at
        // index 0 is tried.
        welviToNative.makeStep(Action.RETRY_SAME_PROVIDER);
    }

    private void onCompletion() {
        synchronized (adRequests) {
            adRequests.remove(this);
            System.gc();
        }
    }

    private boolean isCompleted() {
        // Read under the same lock that add and remove use.
        synchronized (adRequests) {
            return !adRequests.contains(this);
        }
    }

    /**
     * Test mode returns test ads at once and completes the request.
     */
    private void loadAd() {
        if (WelviTo.isTestModeEnabled()) {
            // In async mode count separate one-ad lists are delivered, so a count of 3 gives three
            // onLoadAd calls; otherwise a single list of count test ads is delivered once.
            if (async) {
                for (int i = 0; i < count; i++) {
                    List<NativeAd> testAds = new ArrayList<>();
                    testAds.add(new TestNativeAd(context));
                    if (adLoadListener != null) {
                        adLoadListener.onLoadAd(testAds, "test");
                    }
                }
            } else {
                List<NativeAd> testAds = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    testAds.add(new TestNativeAd(context));
                }
                if (adLoadListener != null) {
                    adLoadListener.onLoadAd(testAds, "test");
                }
            }
            onCompletion();
            return;
        }

        // Passing the end of the queue ends a pass and resets the index to 0. The request finishes
        // if the attempt limit is reached, or if one ad was wanted and none was found. Example:
        // count 1, two providers, both fail with TRY_NEXT_PROVIDER; the index reaches 2 with no
        // ads, so all providers are reported as failed after a single pass.
        if (queue.size() <= currentProviderIndex) {
            currentProviderIndex = 0;

            if (attemptCount >= MAX_ATTEMPT_COUNT || (count == 1 && ads.size() == 0)) {
                // Partial results, with fewer ads than count, are still delivered as a success.
                if (ads.size() > 0 && adLoadListener != null) {
                    adLoadListener.onLoadAd(ads, "");
                } else {
                    notifyFailLoadAdAllProviders();
                }
                onCompletion();
                return;
            }
            attemptCount++;
        }

        String providerName = queue.get(currentProviderIndex);
        AdsATALog.i(String.format("#WelviToNative: Selected provider %s", providerName));

        NativeAdProvider provider = createProvider(providerName);
        // A null provider, or an RTB provider that the listener vetoes, moves on to the next index
        // instead of failing the request.
        boolean omitRTBProviders = (adLoadListener != null) && adLoadListener.onShouldSkipRTBProviders();
        if (provider == null) {
            AdsATALog.i(String.format("#WelviToNative: Unreachable provider %s", providerName));
            AdsATALog.i("#WelviToNative: Trying NEXT one");
            makeStep(Action.TRY_NEXT_PROVIDER);
        } else if (provider.isRTB() && omitRTBProviders) {
            AdsATALog.i(String.format("#WelviToNative: RTB Provider Skiped by DELEGATE >> id = %s", providerName));
            AdsATALog.i("#WelviToNative: Trying NEXT one");
            makeStep(Action.TRY_NEXT_PROVIDER);
        } else {
            AdsATALog.i(String.format("#WelviToNative: REQUEST ADS on provider %s", providerName));
            // Only the shortfall is requested; for example, count 5 with 2 ads already collected
            // asks for 3.
            provider.loadAd(this.count - this.ads.size());
        }
    }

    private void makeStep(Action action) {
        switch (action) {
            case RETRY_SAME_PROVIDER:
                attemptCount++;
                loadAd();
                break;
            case TRY_NEXT_PROVIDER:
                currentProviderIndex++;
                loadAd();
                break;
            // Any other action ends the request without notifying the listener.
            default:
                onCompletion();
                break;
        }
    }

    @Override
    public void onLoadAdSuccess(final List<NativeAd> nativeAds, final NativeAdProvider provider) {
        // Late callbacks for a finished request are dropped here.
        if (isCompleted()) {
            return;
        }

        // The click listener is set on the provider even when the ad list is null. An empty list
        // is handled as a failed load.
        provider.setOnAdClickListener(this);
        if (nativeAds != null && !nativeAds.isEmpty()) {
            // Recorded here but never read.
            lastLoadedProviderIndex = currentProviderIndex;
            // Handling is posted to the main looper, so the listener and the next step run on the
            // main thread.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // currentProviderIndex is read when the runnable runs, not when the ad
                    // arrived.
                    logApi.send(true, false, currentProviderIndex, provider.getProviderId(), provider.getRtbProviderId(), 0, null);
                    notifyLoadAd(nativeAds);
                }
            });
        } else {
            onLoadAdFailed("ERROR parsing received Ad", provider);
        }
    }

    @Override
    public void onLoadAdFailed(final String errorMessage, final NativeAdProvider provider) {
        if (isCompleted()) {
            return;
        }

        // Posted to the main looper like a success; the Action returned by the listener is fed
        // into makeStep to pick the next step.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logApi.send(false, false, currentProviderIndex, provider.getProviderId(), provider.getRtbProviderId(), 72414, null);
                makeStep(notifyFailLoadAd(errorMessage));
            }
        });
    }

    @Override
    public void onAdClick(NativeAdProvider provider) {
        // The click is logged against the provider at currentProviderIndex at the time of the
        // click.
        logApi.send(true, true, currentProviderIndex, provider.getProviderId(), provider.getRtbProviderId(), 0, null);
    }

    private NativeAdProvider createProvider(String providerName) {
        // Looks the provider up by currentProviderIndex, not by the providerName argument.
        AdProviderDTO provider = nativeAdsManager.getWelviToContext().getProvider(queue.get(currentProviderIndex), "native");
        AdsATALog.i(String.format("#WelviToNative: init provider %s: %s", provider.getProviderName(), provider.getProviderECPM()));
        // loadAd treats a null result as an unreachable provider.
        return nativeAdsManager.getProvider(context, provider, this);
    }

    private void notifyLoadAd(List<NativeAd> nativeAds) {
        String providerName = "";
        // The index can be at or past the queue size by the time a posted runnable runs, so it is
        // range-checked and the name falls back to empty.
        if (currentProviderIndex < queue.size()) {
            providerName = queue.get(currentProviderIndex);
        } else {
            AdsATALog.i(String.format("#WelviToNative: Current Provider Index = %s is not in Providers Queue range = {0,%s}", currentProviderIndex, queue.size()));
        }

        AdsATALog.i(String.format("#WelviToNative: Did load ad >> provider id %s", providerName));

        // Added before branching, so ads.size() already includes this batch when it is compared
        // with count.
        ads.addAll(nativeAds);

        // In async mode the listener receives only the new batch each time, and the request
        // completes once the total reaches count.
        if (async) {
            if (adLoadListener != null) {
                adLoadListener.onLoadAd(nativeAds, providerName);
            }
            if (ads.size() < count) {
                // With tryNextProvider the next provider in the queue is tried; otherwise the queue
                // restarts from its first provider.
                if (tryNextProvider) {
                    makeStep(Action.TRY_NEXT_PROVIDER);
                } else {
                    currentProviderIndex = 0;
                    loadAd();
                }
            } else {
                onCompletion();
            }
        } else {
            if (!async && ads.size() < count) {
                if (tryNextProvider) {
                    makeStep(Action.TRY_NEXT_PROVIDER);
                } else {
                    currentProviderIndex = 0;
                    loadAd();
                }
            } else {
                // Reached once ads.size() is at least count; the whole accumulated list is
                // delivered in one call.
                if (adLoadListener != null) {
                    adLoadListener.onLoadAd(ads, providerName);
                }
                onCompletion();
            }
        }
    }

    private Action notifyFailLoadAd(String errorMessage) {
        String providerName = "";
        if (currentProviderIndex < queue.size()) {
            providerName = queue.get(currentProviderIndex);
        } else {
            AdsATALog.i(String.format("#WelviToNative: Current Provider Index = %s is not in Providers Queue range = {0,%s}", currentProviderIndex, queue.size()));
        }

        AdsATALog.i(String.format("#WelviToNative: Did FAIL load ad >> provider id %s", providerName));


        // With no listener the action stays NONE and loading stops; a null returned by the
        // listener is treated the same way.
        Action action = Action.NONE;
        if (adLoadListener != null) {
            action = adLoadListener.onFailLoadAd(errorMessage, providerName);
            if (action == null) {
                action = Action.NONE;
            }
        }

        switch (action) {
            case RETRY_SAME_PROVIDER:
                AdsATALog.i("#WelviToNative: Trying SAME one");
                break;
            case TRY_NEXT_PROVIDER:
                AdsATALog.i("#WelviToNative: Trying NEXT one");
                break;
            default:
                AdsATALog.i(String.format("#WelviToNative: STOPED loading by Delegate >> %s", adLoadListener));
                // Completion here makes makeStep's default branch call onCompletion a second time;
                // removing an element that is already gone changes nothing.
                onCompletion();
                break;
        }
        return action;
    }

    private void notifyFailLoadAdAllProviders() {
        AdsATALog.i("#WelviToNative: All Providers did FAIL load ad");
        if (adLoadListener != null) {
            // The listener is checked before posting; the call runs on the main thread.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adLoadListener.onFailLoadAdAllProviders();
                }
            });
        }
    }

    // ================================================== AdLoadListener ==================================================

    /**
     * Действие, которое следует выполнить после ошибки загрузки рекламы
     */
    public static enum Action {

        /**
         * Инструкции не получены. Загрузка рекламы будет остановлена
         */
        NONE,

        /**
         * Повторить загрузку рекламы
         */
        RETRY_SAME_PROVIDER,

        /**
         * Переключиться на следующий провайдер
         */
        TRY_NEXT_PROVIDER
    }

    /**
     * Callback, вызываемый после окончания загрузки рекламы
     */
    public static interface AdLoadListener {

        /**
         * Receives one batch in async mode, or the full list once otherwise; providerId is the
         * queue name or an empty string.
         */
        void onLoadAd(List<NativeAd> nativeAd, String providerId);

        /**
         * The returned Action chooses the next step; null or NONE stops loading.
         */
        Action onFailLoadAd(String errorMessage, String provider);

        /**
         * Returning true makes every provider whose isRTB is true be skipped.
         */
        boolean onShouldSkipRTBProviders();

        /**
         * Posted when loading ends without any collected ads.
         */
        void onFailLoadAdAllProviders();
    }

}
