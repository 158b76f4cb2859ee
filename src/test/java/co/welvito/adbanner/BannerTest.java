/*
 * Checks BannerAdContainer through the listener events it reports and the network views it holds:
 * which provider's view is shown, at what size, and when the listener hears a load, failure or
 * click. Each test serves banner-only settings built from the provider constants and starts the
 * SDK. Containers come from container(), which logs every event as "name:event" into one shared
 * list and keeps the container for the @After cleanup. silenceTheService() points later SDK
 * requests at a socket that never answers, so RTB hangs and the 5 s timeout is exercised; filled()
 * and waitForEvent() pump the main looper while they wait.
 */
package co.welvito.adbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import co.welvito.SdkTestBase;
import co.welvito.ads.rtb.BannerAdView;
import co.welvito.init.WelviTo;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.google.android.gms.ads.AdView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

public class BannerTest extends SdkTestBase {

    /**
     * placementId becomes AdMob's ad unit id; each constant has its own id and ecpm.
     */
    private static final String ADMOB = "{\"id\":\"2\",\"name\":\"Google Admob\",\"ecpm\":\"3\",\"weight\":\"1\",\"credentials\":{\"placementId\":\"unit-1\"}}";
    /**
     * AppLovin carries no credentials at all.
     */
    private static final String APPLOVIN = "{\"id\":\"3\",\"name\":\"Applovin\",\"ecpm\":\"2\",\"weight\":\"1\"}";
    private static final String MOPUB = "{\"id\":\"4\",\"name\":\"MoPub\",\"ecpm\":\"4\",\"weight\":\"1\",\"credentials\":{\"ADUNIT_ID\":\"mp-1\"}}";
    /**
     * RTB's banners come from the service's /ad, which a test either serves or silences.
     */
    private static final String RTB = "{\"id\":\"1\",\"name\":\"RTB\",\"ecpm\":\"5\",\"weight\":\"1\",\"credentials\":{\"options\":\"\"}}";
    private static final String FACEBOOK = "{\"id\":\"5\",\"name\":\"Facebook\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":{\"placementId\":\"fb-1\"}}";
    private static final String AMAZON = "{\"id\":\"6\",\"name\":\"Amazon Mobile Ads\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":{\"key\":\"k\"}}";

    /** What each container's BannerListener heard, in order. */
    private final List<String> events = new ArrayList<>();
    /**
     * Every container made by container(), paused and destroyed after each test.
     */
    private final List<BannerAdContainer> containers = new ArrayList<>();

    @After
    public void stopBanners() {
        // Pausing cancels the 5 s timeout check, which would otherwise fire in a later test.
        for (BannerAdContainer container : containers) {
            container.pause();
            container.destroy();
        }
    }

    private static String settings(String providers) {
        // Banner-only settings; providers is a comma-joined list of the entries above, in
        // waterfall order.
        return "{\"status\":\"ok\",\"banner\":{\"providers\":[" + providers + "]}}";
    }

    /**
     * The name prefixes each event so containers in one test stay apart, e.g. "wide:load" and
     * "waiting:load".
     */
    private BannerAdContainer container(AdSize size, final String name) {
        BannerAdContainer container = new BannerAdContainer(activity);
        container.setSize(size);
        container.setBannerListener(new BannerListener() {
            public void onBannerLoad() {
                events.add(name + ":load");
            }

            public void onBannerFailedToLoad() {
                events.add(name + ":failed");
            }

            public void onBannerClicked() {
                events.add(name + ":clicked");
            }
        });
        containers.add(container);
        return container;
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    @Test
    public void containerShowsTheWaterfallBannerAndTellsTheListener() throws Exception {
        start(settings(ADMOB), WelviTo.MASK_BANNER);
        BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
        // Attaching the container to the window starts its load; nothing calls start() here.
        activity.setContentView(container, new LinearLayout.LayoutParams(-1, 100));
        waitForEvent("a:load");

        AdView adView = (AdView) container.getChildAt(0);
        // The placementId unit-1 becomes the AdView's unit id, and 320x50 maps to AdMob's BANNER
        // size.
        assertEquals("unit-1", adView.getAdUnitId());
        assertEquals(com.google.android.gms.ads.AdSize.BANNER, adView.getAdSize());
        assertTrue(WelviTo.isAvailableAd("banner"));

        adView.performClick();
        waitForEvent("a:clicked");
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy the view is still a child, but a tap on it must not reach the listener:
        // the click count stays 1.
        container.destroy();
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("a:clicked"));
    }

    /** Waits until the container shows one view of {@code type}, and returns it. */
    private static View filled(final BannerAdContainer container, final Class<?> type) throws Exception {
        // Exactly one child, of the given type.
        waitFor(() -> container.getChildCount() == 1 && type.isInstance(container.getChildAt(0)));
        return container.getChildAt(0);
    }

    /** From now on the SDK's service takes each request and never answers; close it at the end. */
    private static ServerSocket silenceTheService() throws Exception {
        // Port 0 picks a free loopback port; the socket never accepts, so connections wait in its
        // backlog of 50 and no answer ever comes.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Rewriting the host meta-data redirects only requests made from now on; settings already
        // fetched stay in use.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("welvito.sdk.host", "127.0.0.1:" + silent.getLocalPort());
        return silent;
    }

    private int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void testModeShowsTheTestBanner() throws Exception {
        // Test mode is static, so the finally block turns it off for later tests.
        WelviTo.setTestMode(true);
        try {
            start(settings(ADMOB), WelviTo.MASK_BANNER);
            final BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
            activity.setContentView(container, new LinearLayout.LayoutParams(-1, 100));
            waitForEvent("a:load");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return container.getChildCount() == 1;
                }
            });
            String text = ((android.widget.TextView) container.getChildAt(0)).getText().toString();
            // The test banner's text reports the waterfall state instead of showing a network's
            // view.
            assertTrue(text, text.contains("test banner") && text.contains("waterfall initialized: true"));
        } finally {
            WelviTo.setTestMode(false);
        }
    }

    @Test
    public void unsupportedSizesAndFailedLoadsGiveWayToTheNextProvider() throws Exception {
        StandIn.failLoads("admob", true);
        // At 300x250 neither MoPub nor the failing AdMob gives a banner, yet the listener hears
        // only the final load.
        start(settings(MOPUB + "," + ADMOB + "," + APPLOVIN), WelviTo.MASK_BANNER);
        BannerAdContainer container = container(AdSize.BANNER_300x250, "a");
        activity.setContentView(container, new LinearLayout.LayoutParams(-1, 500));
        waitForEvent("a:load");

        // 300x250 maps to AppLovin's MREC size.
        assertEquals(AppLovinAdSize.MREC, ((AppLovinAdView) container.getChildAt(0)).getSize());
        assertEquals("[a:load]", events.toString());
    }

    @Test
    public void aPassWithoutAnyBannerTellsTheListenerAndDestroyEndsItsTimerThreads() throws Exception {
        StandIn.failLoads("admob", true);
        StandIn.failLoads("applovin", true);
        start(settings(ADMOB + "," + APPLOVIN), WelviTo.MASK_BANNER);
        // Snapshot before the container exists, so any executor threads it starts count as new.
        final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
        activity.setContentView(container, new LinearLayout.LayoutParams(-1, 100));
        waitForEvent("a:failed");
        // The second pass fails too, and leaves the 15 s retry pending.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, container.getChildCount());
        // With every provider failing no banner is shown and none counts as available.
        assertFalse(WelviTo.isAvailableAd("banner"));
        container.destroy();
        // Threads named "pool-" come from the default executor thread factory; destroy must let
        // each one end.
        waitFor(() -> newThreads(before, "pool-").isEmpty());
    }

    @Test
    public void aProviderSilentFor5SecondsAfterOneThatFailedGivesWayToTheNextAlsoAcrossAPause() throws Exception {
        StandIn.failLoads("admob", true);
        // AdMob fails, RTB will hang once silenced, and AppLovin can still load.
        start(settings(ADMOB + "," + RTB + "," + APPLOVIN), WelviTo.MASK_BANNER);
        // The RTB request is never answered.
        ServerSocket silent = silenceTheService();
        try {
            BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
            activity.setContentView(container, new LinearLayout.LayoutParams(-1, 100));
            shadowOf(Looper.getMainLooper()).idle();
            // Pausing stops the wait on RTB; resuming starts it again.
            container.pause();
            container.resume();
            // Reaching AppLovin means the silence on RTB was treated as a failure after the resume
            // restarted the wait.
            waitForEvent("a:load");

            assertTrue(container.getChildAt(0) instanceof AppLovinAdView);
        } finally {
            silent.close();
        }
    }

    @Test
    public void twoBannersAtOnceKeepTheirOwnTimeouts() throws Exception {
        // RTB comes before AdMob, so a 320x50 container waits on RTB first.
        start(settings(RTB + "," + ADMOB), WelviTo.MASK_BANNER);
        ServerSocket silent = silenceTheService();
        try {
            // The first banner waits on RTB; the second, a size RTB lacks, loads AdMob's meanwhile.
            BannerAdContainer waiting = container(AdSize.BANNER_320x50, "waiting");
            LinearLayout layout = new LinearLayout(activity);
            layout.addView(waiting, new LinearLayout.LayoutParams(-1, 100));
            activity.setContentView(layout);
            shadowOf(Looper.getMainLooper()).idle();
            // The 728x90 container gets AdMob's banner while "waiting" still waits on RTB.
            layout.addView(container(AdSize.BANNER_728x90, "wide"), new LinearLayout.LayoutParams(-1, 200));
            waitForEvent("wide:load");

            // "waiting" still gets its own load after its own timeout, so the second container
            // neither cancelled nor reset the first's.
            waitForEvent("waiting:load");
            assertTrue(waiting.getChildAt(0) instanceof AdView);
        } finally {
            silent.close();
        }
    }

    @Test
    public void aContainerMadeInCodeWithoutLayoutParamsTakesTheStandardSizes() throws Exception {
        // RTB's /ad answer, an HTML banner used once the two networks ahead of it fail.
        service.answer("/ad", "{\"status\":\"ok\",\"ad\":{\"provider_id\":7,\"format\":\"banner\",\"html\":\"<b>banner</b>\"}}");
        start(settings(FACEBOOK + "," + ADMOB + "," + RTB), WelviTo.MASK_BANNER);
        // Not attached to any window, so start() must be called; without layout params the
        // container falls back on standard sizes.
        final BannerAdContainer container = container(AdSize.BANNER_NOT_DEFINED, "a");
        container.start();
        final View first = filled(container, com.facebook.ads.AdView.class);
        assertEquals(com.facebook.ads.AdSize.BANNER_HEIGHT_50, ((com.facebook.ads.AdView) first).getAdSize());

        // A reload releases the Facebook view it replaces: a tap on that one reports nothing.
        container.loadNextAd();
        // Wait for a new child, not just any child, before tapping the old one.
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0) != first);
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("a:clicked"));

        // Each failLoads pushes the next reload one entry further along the list: Facebook, then
        // AdMob, then RTB's BannerAdView.
        StandIn.failLoads("facebook", true);
        container.loadNextAd();
        assertEquals(com.google.android.gms.ads.AdSize.BANNER, ((AdView) filled(container, AdView.class)).getAdSize());
        StandIn.failLoads("admob", true);
        container.loadNextAd();
        filled(container, BannerAdView.class);
    }

    @Test
    public void aContainerAttachedAgainGoesOnRefreshing() throws Exception {
        start(settings(ADMOB), WelviTo.MASK_BANNER);
        BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
        // 25 is the smallest value the setter keeps; the field is then set straight to 1 by
        // reflection.
        container.setRefreshInterval(25);
        // 1 s, below what setRefreshInterval allows, keeps the test short.
        java.lang.reflect.Field interval = BannerAdContainer.class.getDeclaredField("refreshInterval");
        interval.setAccessible(true);
        interval.set(container, 1);
        LinearLayout layout = new LinearLayout(activity);
        activity.setContentView(layout);
        layout.addView(container, new LinearLayout.LayoutParams(-1, 100));
        waitForEvent("a:load");
        // Detaching the container pauses refreshing; the log is cleared so the wait below sees
        // only a load after the re-attach.
        layout.removeView(container);
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();

        layout.addView(container, new LinearLayout.LayoutParams(-1, 100));
        waitForEvent("a:load");
    }

    @Test
    public void amazonHearsThatGdprAppliesWhenTheUserRefusedConsent() throws Exception {
        WelviTo.setUserConsent(false);
        // Consent refused while the settings mark GDPR as applicable, with Amazon as the only
        // banner provider.
        start("{\"isGDPR_applicable\":true," + settings(AMAZON).substring(1), WelviTo.MASK_BANNER);
        activity.setContentView(container(AdSize.BANNER_320x50, "a"), new LinearLayout.LayoutParams(-1, 100));
        waitForEvent("a:load");

        // "1" in the IAB key tells Amazon that GDPR applies.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABConsent_SubjectToGDPR", null));
    }

    @Test
    public void containersAttachedBeforeTheStartGetTheirBannerOnceTheListIsBuilt() throws Exception {
        // Both containers are attached before the SDK has any settings.
        BannerAdContainer early = container(AdSize.BANNER_320x50, "early");
        BannerAdContainer gone = container(AdSize.BANNER_320x50, "gone");
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(early, new LinearLayout.LayoutParams(-1, 100));
        layout.addView(gone, new LinearLayout.LayoutParams(-1, 100));
        activity.setContentView(layout);
        // A container destroyed before the start must stay empty once the settings arrive.
        gone.destroy();

        start(settings(ADMOB), WelviTo.MASK_BANNER);
        waitForEvent("early:load");
        assertTrue(early.getChildAt(0) instanceof AdView);
        assertEquals(0, gone.getChildCount());
        // Only the live container reports, and only once.
        assertEquals("[early:load]", events.toString());
    }

    @Test
    public void refreshIntervalIsZeroOrBetween25And120Seconds() {
        BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
        // Values below 25 rise to 25, values above 120 fall to 120, 60 lies in range and is kept,
        // and 0 stays 0.
        container.setRefreshInterval(10);
        assertEquals(25, container.getRefreshInterval());
        container.setRefreshInterval(300);
        assertEquals(120, container.getRefreshInterval());
        container.setRefreshInterval(60);
        assertEquals(60, container.getRefreshInterval());
        container.setRefreshInterval(0);
        assertEquals(0, container.getRefreshInterval());
    }
}
