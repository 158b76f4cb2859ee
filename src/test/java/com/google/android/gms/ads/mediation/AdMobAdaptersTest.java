/*
 * Drives the rewarded, interstitial and banner adapters through their host-facing entry points. It
 * checks which callbacks reach the host, and in what order, by reading the strings that the
 * listener methods at the bottom append to the shared events list. The test instance is passed as
 * every listener, so all callbacks from all adapters land in that one list. Several tests also
 * count the /settings requests the served backend received, which shows whether an SDK start was
 * repeated or skipped.
 */
package com.google.android.gms.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import co.welvito.AdapterTestBase;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.WelviToListenerAdapter;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.AdMobCustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.WelviToCustomEventBanner;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * Drives the AdMob adapters as the Google Mobile Ads SDK does; the test plays the host's listeners
 * and records what they hear.
 */
public class AdMobAdaptersTest extends AdapterTestBase implements InitializationCompleteCallback,
        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>, MediationRewardedAdCallback,
        CustomEventInterstitialListener, CustomEventBannerListener {

    /**
     * Set only by onAdLoaded(View). The banner tests put it on the activity and cast it to
     * ViewGroup, so they expect a container whose first child appears after the ad loads.
     */
    private View bannerView;

    private static String serverParameter(String modules) {
        // Builds the JSON server parameter for the interstitial and banner events. For example,
        // modules "Banner" gives {"appId":"<KEY>","modules":"Banner"}. The modules text is
        // inserted unescaped, so it must not contain a quote.
        return "{\"appId\":\"" + KEY + "\",\"modules\":\"" + modules + "\"}";
    }

    private static List<MediationConfiguration> rewarded() {
        Bundle parameters = new Bundle();
        parameters.putString("appId", KEY);
        // A single rewarded configuration whose Bundle carries only appId. A Bundle without it is
        // what the failed-start test uses.
        return Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, parameters));
    }

    @Test
    public void rewardedAdapterStartsTheSdkLoadsAndShowsWithTheReward() throws Exception {
        serveSettings("reward");
        WelviToCustomEvent adapter = new WelviToCustomEvent();
        // The "initialized" event is waited for rather than asserted right after this call,
        // because the start finishes later.
        adapter.initialize(activity, this, rewarded());
        waitForEvents(1);
        assertEquals(Collections.singletonList("initialized"), events);
        assertStartedWith(WelviTo.MASK_REWARDED);

        // The rewarded load is requested only after the SDK reports a "reward" ad available, so
        // the request can be answered from that ad.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WelviTo.isAvailableAd("reward");
            }
        });
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(), this);
        // A later load event of the SDK does not answer the request a second time.
        WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class).onFirstInterstitialLoad("reward", "Google Admob");
        adapter.showAd(activity);
        stepUntil("opened");
        sdkReportsClick("reward");
        // Eight events are expected, with "loaded" appearing once despite the extra SDK load
        // event. "reward 0" is the getAmount() value passed to onUserEarnedReward.
        waitForEvents(8);
        assertEquals(Arrays.asList("initialized", "loaded", "opened", "video started", "impression", "clicked",
                "reward 0", "closed"), events);
    }

    @Test
    public void eachAdapterReportsAFailedStartAndTheNextRequestStartsTheSdkAgain() throws Exception {
        // Without an appId nothing is started.
        new WelviToCustomEvent().initialize(activity, this,
                Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, new Bundle())));
        // Asserted without waiting, so the missing-appId failure is reported synchronously.
        assertEquals(Collections.singletonList("init failed"), events);

        // With a banned status every start fails. The rewarded start reports "init failed", and
        // the interstitial and banner requests report error code 1. Serving real settings
        // afterwards lets the next banner request load. That makes four /settings fetches: three
        // banned and one good, none for the call without an appId. So a failed start is retried on
        // each request.
        service.answer("/settings", "{\"status\":\"banned\"}");
        new WelviToCustomEvent().initialize(activity, this, rewarded());
        waitForEvents(2);
        new AdMobCustomEventInterstitial().requestInterstitialAd(activity, this, serverParameter("Interstitial"), null, null);
        waitForEvents(3);
        new WelviToCustomEventBanner().requestBannerAd(activity, this, serverParameter("Banner"), AdSize.BANNER, null, null);
        waitForEvents(4);
        serveSettings("banner");
        new WelviToCustomEventBanner().requestBannerAd(activity, this, serverParameter("Banner"), AdSize.BANNER, null, null);
        waitForEvents(5);
        assertEquals(Arrays.asList("init failed", "init failed", "failed 1", "failed 1", "loaded"), events);
        assertEquals(4, service.received("/settings").size());
    }

    @Test
    public void interstitialEventStartsTheSdkLoadsShowsAndPassesTheEventsOn() throws Exception {
        serveSettings("interstitial");
        AdMobCustomEventInterstitial event = new AdMobCustomEventInterstitial();
        event.requestInterstitialAd(activity, this, serverParameter("Interstitial"), null, null);
        waitForEvents(1);
        assertStartedWith(WelviTo.MASK_INTERSTITIAL);
        // The SDK is started now: a later request is answered at once from what is available.
        new AdMobCustomEventInterstitial().requestInterstitialAd(activity, this, "", null, null);
        assertEquals(Arrays.asList("loaded", "loaded"), events);
        // Only the first request fetched settings; the second was answered without another fetch.
        assertEquals(1, service.received("/settings").size());

        // Shows the ad from the first event object, the one that started the SDK.
        event.showInterstitial();
        stepUntil("opened");
        sdkReportsClick("interstitial");
        waitForEvents(5);
        assertEquals(Arrays.asList("loaded", "loaded", "opened", "clicked", "closed"), events);
    }

    @Test
    public void laterRequestsFailAtOnceWhenNoAdIsAvailable() throws Exception {
        serveSettings("interstitial", "reward");
        // Makes every "admob" load fail, so the SDK starts but holds no ad.
        StandIn.failLoads("admob", true);
        new AdMobCustomEventInterstitial().requestInterstitialAd(activity, this,
                serverParameter("Interstitial,Rewarded"), null, null);
        // The device stat goes out once the waterfalls are built from the settings.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !service.received("/stat").isEmpty();
            }
        });
        // Both formats named in the modules string are started together, hence the two masks
        // joined by bitwise OR.
        assertStartedWith(WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED);

        new AdMobCustomEventInterstitial().requestInterstitialAd(activity, this, "", null, null);
        WelviToCustomEvent adapter = new WelviToCustomEvent();
        adapter.initialize(activity, this, rewarded());
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(), this);
        // The list holds exactly these three answers, asserted with no wait, so each later request
        // reports its failure synchronously. The interstitial reports error code 3, the rewarded
        // initialize reports a failure, and the rewarded load reports a failure.
        assertEquals(Arrays.asList("failed 3", "init failed", "load failed"), events);
    }

    @Test
    public void bannerEventHandsOverAContainerThatLoadsAndReportsClicks() throws Exception {
        serveSettings("banner");
        new WelviToCustomEventBanner().requestBannerAd(activity, this, serverParameter("Banner"), AdSize.BANNER, null, null);
        waitForEvents(1);
        assertStartedWith(WelviTo.MASK_BANNER);

        // The container must be attached to the activity before a child shows up in it. The test
        // waits for that child, then clicks it and expects "clicked".
        activity.setContentView(bannerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) bannerView).getChildCount() > 0;
            }
        });
        ((ViewGroup) bannerView).getChildAt(0).performClick();
        waitForEvents(2);
        assertEquals(Arrays.asList("loaded", "clicked"), events);
    }

    @Test
    public void bannerEventReportsABannerThatFailsToLoad() throws Exception {
        serveSettings("banner");
        StandIn.failLoads("admob", true);
        new WelviToCustomEventBanner().requestBannerAd(activity, this, serverParameter("Banner"), AdSize.BANNER, null, null);
        // Only the failure: no empty container is reported loaded first.
        waitForEvents(1);
        // Error code 3 here matches the code the interstitial reports when no ad can be filled.
        assertEquals(Collections.singletonList("failed 3"), events);
    }

    @Test
    public void adaptersRefuseAContextThatIsNotAnActivity() {
        Context application = RuntimeEnvironment.getApplication();
        new WelviToCustomEvent().initialize(application, this, Collections.<MediationConfiguration>emptyList());
        assertEquals(Collections.singletonList("init failed"), events);
        try {
            new AdMobCustomEventInterstitial().requestInterstitialAd(application, this, "{}", null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new WelviToCustomEventBanner().requestBannerAd(application, this, "{}", AdSize.BANNER, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(service.received("/settings").isEmpty());
    }

    // The host's listeners.

    @Override
    public void onInitializationSucceeded() {
        events.add("initialized");
    }

    @Override
    public void onInitializationFailed(String error) {
        events.add("init failed");
    }

    @Override
    public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
        events.add("loaded");
        // Returning this makes the test also receive the show-time callbacks of the loaded
        // rewarded ad.
        return this;
    }

    @Override
    public void onFailure(String error) {
        events.add("load failed");
    }

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdLoaded(View view) {
        bannerView = view;
        // The banner variant also keeps the view for the banner tests. The no-argument variant
        // serves the interstitial.
        events.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        events.add("failed " + errorCode);
    }

    @Override
    public void onAdOpened() {
        events.add("opened");
    }

    @Override
    public void onVideoStart() {
        events.add("video started");
    }

    @Override
    public void reportAdImpression() {
        events.add("impression");
    }

    @Override
    public void onAdClicked() {
        // onAdClicked and reportAdClicked both record "clicked", so the assertions cannot tell
        // which of the two reported a click.
        events.add("clicked");
    }

    @Override
    public void reportAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        events.add("reward " + rewardItem.getAmount());
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onAdFailedToShow(String error) {
        // No test expects "show failed", so its appearance would break any exact event list.
        events.add("show failed");
    }
}
