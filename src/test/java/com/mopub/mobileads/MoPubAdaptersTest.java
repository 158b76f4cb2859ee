/*
 * Drives the MoPub interstitial, banner and rewarded-video events and checks the host callbacks in
 * order. Interstitial and banner callbacks land in events through the listener methods at the end.
 * Rewarded callbacks are read back from MoPubRewardedVideoManager's static record and turned into
 * short strings by rewardedEvents(). heard() is overridden so that an event name also counts when
 * it appears in that record. freshHostEvents clears the record before each test, since it is
 * static and would otherwise carry events from one test into the next.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.welvito.AdapterTestBase;
import co.welvito.init.WelviTo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * Drives the MoPub adapters as the MoPub SDK does; the test plays the host's listeners and records
 * what they hear (rewarded events go to the host's MoPubRewardedVideoManager).
 */
public class MoPubAdaptersTest extends AdapterTestBase implements CustomEventInterstitial.CustomEventInterstitialListener,
        CustomEventBanner.CustomEventBannerListener {

    /**
     * The same empty map is passed on every call, so no test relies on local extras.
     */
    private final Map<String, Object> localExtras = Collections.emptyMap();
    private View bannerView;

    /** Each test starts with no rewarded events recorded by the host. */
    @Before
    public void freshHostEvents() {
        MoPubRewardedVideoManager.clearEvents();
    }

    /**
     * Builds server extras with only appId and the comma-separated modules string, for example
     * "Interstitial,Rewarded".
     */
    private static Map<String, String> serverExtras(String modules) {
        Map<String, String> extras = new HashMap<>();
        extras.put("appId", KEY);
        extras.put("modules", modules);
        return extras;
    }

    @Override
    protected boolean heard(String event) {
        // A name counts as heard if it is in events or among the converted rewarded events, so
        // waits work for both kinds of callback.
        return super.heard(event) || rewardedEvents().contains(event);
    }

    private static List<String> rewardedEvents() {
        List<String> names = new ArrayList<>();
        for (MoPubRewardedVideoManager.Event event : MoPubRewardedVideoManager.getEvents()) {
            // Every recorded event must name this adapter class and the "welvito" id; a mismatch
            // fails the test even inside a wait.
            assertEquals(WelviToCustomEventRewardedVideo.class, event.customEventClass);
            assertEquals("welvito", event.thirdPartyId);
            // Drops the "onRewardedVideo" prefix and appends any error code or reward. A
            // completion with reward 5 "coins" becomes "Completed 5 coins", and a load failure
            // becomes "LoadFailure " plus the code's string.
            names.add(event.name.replace("onRewardedVideo", "")
                    + (event.errorCode != null ? " " + event.errorCode : "")
                    + (event.reward != null ? " " + event.reward.getAmount() + " " + event.reward.getLabel() : ""));
        }
        return names;
    }

    @Test
    public void interstitialEventStartsTheSdkLoadsShowsAndPassesTheEventsOn() throws Exception {
        serveSettings("interstitial");
        WelviToCustomEventInterstitial event = new WelviToCustomEventInterstitial();
        event.loadInterstitial(activity, this, localExtras, serverExtras("Interstitial"));
        waitForEvents(1);
        assertStartedWith(WelviTo.MASK_INTERSTITIAL);

        event.showInterstitial();
        stepUntil("shown");
        sdkReportsClick("interstitial");
        waitForEvents(4);
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "dismissed"), events);
    }

    @Test
    public void rewardedVideoStartsTheSdkLoadsAndShowsWithTheReward() throws Exception {
        serveSettings("reward");
        WelviToCustomEventRewardedVideo video = new WelviToCustomEventRewardedVideo();
        // The first check returns false while the start is pending. The test waits until the host
        // has recorded an event, then expects true on the next check.
        assertFalse(video.checkAndInitializeSdk(activity, localExtras, serverExtras("Rewarded")));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MoPubRewardedVideoManager.getEvents().isEmpty();
            }
        });
        assertStartedWith(WelviTo.MASK_REWARDED);
        // Started: the host's next request is answered at once.
        assertTrue(video.checkAndInitializeSdk(activity, localExtras, serverExtras("Rewarded")));
        video.loadWithSdkInitialized(activity, localExtras, serverExtras("Rewarded"));
        // The ad is expected to be available right after the load, with no wait.
        assertTrue(video.hasVideoAvailable());

        video.showVideo();
        stepUntil("Started");
        sdkReportsClick("reward");
        stepUntil("Closed");
        // Two LoadSuccess entries are expected: one from the start and one from the explicit load.
        // The reward is 5 "coins".
        assertEquals(Arrays.asList("LoadSuccess", "LoadSuccess", "Started", "Clicked", "Completed 5 coins", "Closed"),
                rewardedEvents());
    }

    @Test
    public void laterRequestsFailAtOnceWhenNoAdIsAvailable() throws Exception {
        serveSettings("interstitial", "reward");
        // Makes every "admob" load fail, so the SDK starts but holds no ad.
        StandIn.failLoads("admob", true);
        new WelviToCustomEventInterstitial().loadInterstitial(activity, this, localExtras,
                serverExtras("Interstitial,Rewarded"));
        // The device stat goes out once the waterfalls are built from the settings.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !service.received("/stat").isEmpty();
            }
        });
        assertStartedWith(WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED);

        new WelviToCustomEventInterstitial().loadInterstitial(activity, this, localExtras,
                serverExtras("Interstitial"));
        // Asserted without a wait, so a later interstitial request fails synchronously with
        // NETWORK_NO_FILL.
        assertEquals(Collections.singletonList("failed " + MoPubErrorCode.NETWORK_NO_FILL), events);
        WelviToCustomEventRewardedVideo video = new WelviToCustomEventRewardedVideo();
        assertTrue(video.checkAndInitializeSdk(activity, localExtras, serverExtras("Rewarded")));
        video.loadWithSdkInitialized(activity, localExtras, serverExtras("Rewarded"));
        // The rewarded path reports NO_FILL through the host record, not the interstitial code.
        assertEquals(Collections.singletonList("LoadFailure " + MoPubErrorCode.NO_FILL), rewardedEvents());
    }

    @Test
    public void bannerEventHandsOverAContainerThatLoadsAndReportsClicks() throws Exception {
        serveSettings("banner");
        new WelviToCustomEventBanner().loadBanner(activity, this, localExtras, serverExtras("Banner"));
        waitForEvents(1);
        assertStartedWith(WelviTo.MASK_BANNER);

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
    public void eachEventReportsAFailedStartAndTheNextLoadStartsTheSdkAgain() throws Exception {
        // With a banned status, the banner and interstitial report ADAPTER_CONFIGURATION_ERROR.
        // The rewarded check returns false and then records a LoadFailure with that same code.
        service.answer("/settings", "{\"status\":\"banned\"}");
        new WelviToCustomEventBanner().loadBanner(activity, this, localExtras, serverExtras("Banner"));
        waitForEvents(1);
        new WelviToCustomEventInterstitial().loadInterstitial(activity, this, localExtras, serverExtras("Interstitial"));
        waitForEvents(2);
        assertFalse(new WelviToCustomEventRewardedVideo().checkAndInitializeSdk(activity, localExtras,
                serverExtras("Rewarded")));
        stepUntil("LoadFailure " + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        assertEquals(Collections.nCopies(2, "failed " + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR), events);

        serveSettings("interstitial");
        new WelviToCustomEventInterstitial().loadInterstitial(activity, this, localExtras, serverExtras("Interstitial"));
        waitForEvents(3);
        assertEquals("loaded", events.get(2));
        // Four fetches, three banned and one good, so a failed start is retried on each request.
        assertEquals(4, service.received("/settings").size());
    }

    @Test
    public void bannerEventReportsABannerThatFailsToLoad() throws Exception {
        serveSettings("banner");
        StandIn.failLoads("admob", true);
        new WelviToCustomEventBanner().loadBanner(activity, this, localExtras, serverExtras("Banner"));
        // Only the failure: no empty container is reported loaded first.
        waitForEvents(1);
        // No "loaded" comes before the failure, and the error is NO_FILL.
        assertEquals(Collections.singletonList("failed " + MoPubErrorCode.NO_FILL), events);
    }

    @Test
    public void eventsRefuseAContextThatIsNotAnActivity() {
        Context application = RuntimeEnvironment.getApplication();
        try {
            new WelviToCustomEventInterstitial().loadInterstitial(application, this, localExtras,
                    serverExtras("Interstitial"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new WelviToCustomEventBanner().loadBanner(application, this, localExtras, serverExtras("Banner"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(service.received("/settings").isEmpty());
    }

    // The host's listeners.

    @Override
    public void onInterstitialLoaded() {
        events.add("loaded");
    }

    @Override
    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        events.add("failed " + errorCode);
    }

    @Override
    public void onInterstitialShown() {
        events.add("shown");
    }

    @Override
    public void onInterstitialClicked() {
        events.add("clicked");
    }

    @Override
    public void onInterstitialDismissed() {
        events.add("dismissed");
    }

    @Override
    public void onBannerLoaded(View view) {
        // Kept so the banner test can attach the container and click its child.
        bannerView = view;
        events.add("loaded");
    }

    @Override
    public void onBannerFailed(MoPubErrorCode errorCode) {
        events.add("failed " + errorCode);
    }

    @Override
    public void onBannerClicked() {
        events.add("clicked");
    }
}
