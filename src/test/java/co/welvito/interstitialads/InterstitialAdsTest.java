/*
 * Builds settings JSON with provider, type and settings, has the local service answer /settings
 * with it, and drives the SDK through WelviTo. Events turns each listener callback into one "event
 * adType provider" line; tests block on a line with await, then run the main looper so posted work
 * is done before asserting. Those builders and Events are shared with WaterfallRulesTest and
 * InHouseTest, and test mode, a static setting, is switched off after every test.
 */
package co.welvito.interstitialads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import co.welvito.SdkTestBase;
import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** The interstitial, image, video and rewarded ads through WelviTo, on the network stand-ins. */
public class InterstitialAdsTest extends SdkTestBase {
    /**
     * Entries with ids 2 and 1; the name given here is the last part of every event line about
     * that provider.
     */
    public static final String ADMOB = provider("2", "Google Admob", "{\"placementId\":\"unit-1\"}", "");
    static final String ADCOLONY = provider("1", "AdColony", "{\"appId\":\"app-1\",\"zoneId\":\"zone-1\"}", "");

    /**
     * Set as the listener before each test; its lines pile up over the whole test.
     */
    private final Events events = new Events();
    /**
     * Lines from the Host objects, each as "name event".
     */
    private final List<String> heard = new ArrayList<>();
    // Held here: the listener adapter keeps its listeners weakly.
    private Host once;
    private Host host;

    /** Records the listener's events as "event adType provider" lines. */
    public static class Events implements InterstitialListener {
        public final List<String> all = new ArrayList<>();
        /**
         * Returned from onInterstitialFailedToShow; while false, a failed show does not ask for
         * the reserved provider.
         */
        public boolean tryReserved;

        @Override public void onFirstInterstitialLoad(String adType, String provider) { all.add("first " + adType + " " + provider); }
        @Override public void onInterstitialStarted(String adType, String provider) { all.add("started " + adType + " " + provider); }
        @Override public void onInterstitialClicked(String adType, String provider) { all.add("clicked " + adType + " " + provider); }
        @Override public void onInterstitialClosed(String adType, String provider) { all.add("closed " + adType + " " + provider); }
        @Override public void onInterstitialFailLoad(String adType, String error) { all.add("failLoad " + adType + " " + error); }
        @Override public void onRewardedCompleted(String provider, String name, String value) { all.add("reward " + provider + " " + name + " " + value); }
        @Override public boolean onInterstitialFailedToShow(String adType) { all.add("failedToShow " + adType); return tryReserved; }

        /**
         * Matches whole lines, so event, type and provider name must all agree.
         */
        public void await(final String event) throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return all.contains(event);
                }
            });
        }
    }

    /** One provider entry of the settings; opts may be "". */
    static String provider(String id, String name, String credentials, String opts) {
        // Every entry has ecpm 1 and weight 1, so entries differ only in id, name, credentials and
        // opts; an empty opts leaves the "opts" key out.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":"
                + credentials + (opts.isEmpty() ? "" : ",\"opts\":" + opts) + "}";
    }

    /** "type":{"providers":[...]} */
    public static String type(String type, String... providers) {
        return "\"" + type + "\":{\"providers\":[" + String.join(",", providers) + "]}";
    }

    public static String settings(String... parts) {
        // For example settings(type("interstitial", p)) gives
        // {"status":"ok","interstitial":{"providers":[p]}}.
        return "{\"status\":\"ok\"," + String.join(",", parts) + "}";
    }

    static void idle() {
        // Runs the main-looper tasks that are due now; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUpListener() {
        WelviTo.setInterstitialListener(events);
    }

    @After
    public void tearDownStatics() {
        // Test mode is set through a static call, so it is reset after every test, whether or not
        // the test set it.
        WelviTo.setTestMode(false);
    }

    @Test
    public void showGoesThroughTheWaterfallAndReportsStartedAndClosed() throws Exception {
        start(settings(type("interstitial", ADMOB)), WelviTo.MASK_INTERSTITIAL);
        events.await("first interstitial Google Admob");
        // Available once the first load has been reported.
        assertTrue(WelviTo.isAvailableAd("interstitial"));

        WelviTo.showInterstitialAd();
        events.await("closed interstitial Google Admob");
        // The exact list fixes the order and rules out clicks, failures and rewards.
        assertEquals(Arrays.asList("first interstitial Google Admob", "started interstitial Google Admob",
                "closed interstitial Google Admob"), events.all);
    }

    @Test
    public void cachingStartsAndStopsTheProviders() throws Exception {
        // Both types are asked for, but with the fourth argument false the test expects nothing to
        // load until startCaching.
        service.answer("/settings", settings(type("interstitial", ADMOB), type("reward", ADMOB)));
        WelviTo.initializeSDK(activity, KEY, WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED, false, new WelviToInitializationListener() {
            @Override
            public void onInitializationSuccess(int adTypeMask) {
                initSuccess = adTypeMask;
            }

            @Override
            public void onInitializationFail(int adTypeMask) {
            }
        });
        // initSuccess stays -1 until the success callback stores the mask.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return initSuccess != -1;
            }
        });
        idle();
        assertFalse(WelviTo.isCachingStarted());
        assertTrue(events.all.isEmpty());

        WelviTo.startCaching();
        events.await("first interstitial Google Admob");
        assertTrue(WelviTo.isCachingStarted());
        assertTrue(WelviTo.isAvailableAd("interstitial"));

        // Stopping also makes the loaded interstitial unavailable.
        WelviTo.stopCaching();
        assertFalse(WelviTo.isCachingStarted());
        assertFalse(WelviTo.isAvailableAd("interstitial"));

        // Stopped while the rewarded ad is still loading, caching loads it again when started again.
        WelviTo.startCaching();
        WelviTo.stopCaching();
        // Cleared so the await below can only be met by a load after the last start.
        events.all.clear();
        WelviTo.startCaching();
        events.await("first reward Google Admob");
    }

    @Test
    public void noFillIsToldEveryTenSecondsOnTheAppsLooperUntilCachingStops() throws Exception {
        // From here every load of that network fails, so the waterfall never has an ad.
        StandIn.failLoads("admob", true);
        start(settings(type("interstitial", ADMOB)), WelviTo.MASK_INTERSTITIAL);
        idle();
        // With nothing loaded, the check on the app's looper tells of no fill ten seconds on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // One line in 10 s: one check ran, reporting "No Fill" as the error.
        assertEquals(Arrays.asList("failLoad interstitial No Fill"), events.all);

        // Once caching stops, no check loads the waterfall again; started again, the checks resume.
        StandIn.failLoads("admob", false);
        WelviTo.stopCaching();
        // 20 s spans two check periods; with caching stopped none reloads, so nothing is available
        // although loads would now succeed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(WelviTo.isAvailableAd("interstitial"));
        StandIn.failLoads("admob", true);
        WelviTo.startCaching();
        // idle runs what startCaching posts at once; the next 10 s reach one more check, making
        // two No Fill lines in all.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, Collections.frequency(events.all, "failLoad interstitial No Fill"));
    }

    @Test
    public void listenerAdapterTellsEveryLoadListenerAndTheShowListenerOfAFailedShow() throws Exception {
        // The adapter becomes the SDK's listener, and the Host objects register with it.
        WelviToListenerAdapter adapter = WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class);
        WelviTo.setInterstitialListener(adapter);
        // once registers before host, so "once loaded" is expected first; show(host) makes host
        // the listener for show events.
        once = new Host(adapter, "once");
        host = new Host(adapter, "host");
        adapter.show(host);
        start(settings(type("interstitial", ADMOB)), WelviTo.MASK_INTERSTITIAL);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains("host loaded");
            }
        });

        // No provider serves video, so the show fails.
        WelviTo.showInterstitialAd("video");
        idle();
        // Only host, the show listener, hears showFailed; the interstitial load itself succeeded,
        // so no failed line appears.
        assertEquals(Arrays.asList("once loaded", "host loaded", "host showFailed"), heard);
    }

    /** A mediation host on the listener adapter; "once" stops listening when it hears a load. */
    private final class Host implements SingleListenerAdapterBase.OnSingleListenerLoadEvents,
            SingleListenerAdapterBase.OnSingleListenerShowEvents {
        private final SingleListenerAdapterBase adapter;
        private final String name;

        /**
         * Registers for load events as soon as it is built.
         */
        Host(SingleListenerAdapterBase adapter, String name) {
            this.adapter = adapter;
            this.name = name;
            adapter.addLoadEventsListener(this);
        }

        @Override
        public void onLoadSuccess() {
            heard.add(name + " loaded");
            // Removing itself inside the callback means later load events reach host only.
            if (name.equals("once")) {
                adapter.removeLoadEventsListener(this);
            }
        }

        @Override public void onLoadFail(String error) { heard.add(name + " failed"); }
        @Override public void onStart() { heard.add(name + " started"); }
        @Override public void onClose() { heard.add(name + " closed"); }
        @Override public void onClick() { heard.add(name + " clicked"); }
        @Override public void onRewardComplete() { heard.add(name + " rewarded"); }
        @Override public void onShowFailed() { heard.add(name + " showFailed"); }
    }

    @Test
    public void rewardedShowReportsTheCurrencyFromTheSettings() throws Exception {
        // currency_name and currency_amount sit in the reward type's own "settings" object beside
        // providers.
        start(settings("\"reward\":{\"providers\":[" + ADMOB + "],\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}}"),
                WelviTo.MASK_REWARDED);
        events.await("first reward Google Admob");

        WelviTo.showInterstitialAd("reward");
        events.await("closed reward Google Admob");
        // The reward line carries the name and amount, "coins" and "5", and getRewardedAdValues
        // returns the same pair after the show.
        assertTrue(events.all.contains("reward Google Admob coins 5"));
        assertEquals("coins", WelviTo.getRewardedAdValues().getName());
        assertEquals("5", WelviTo.getRewardedAdValues().getValue());
    }

    @Test
    public void testModeShowsPlaceholdersInsteadOfAds() throws Exception {
        // "moderate":"true" in the settings shows up as "moderated: true" on each placeholder.
        start(settings("\"moderate\":\"true\"", type("interstitial", ADMOB)), WelviTo.MASK_INTERSTITIAL);
        events.await("first interstitial Google Admob");
        // Switched on only after the first load, so the placeholder also reports the waterfall as
        // initialized.
        WelviTo.setTestMode(true);

        // Pairs of the type asked for and the word the placeholder uses; "reward" reads
        // "rewarded".
        for (String[] show : new String[][]{{"image", "image"}, {"video", "video"}, {"reward", "rewarded"}}) {
            WelviTo.showInterstitialAd(show[0]);
            idle();
            assertEquals("WelviTo test " + show[1] + " ad\nwaterfall initialized: true\nmoderated: true", placeholderText());
        }
        // A show with no type gets the image placeholder.
        WelviTo.showInterstitialAd();
        idle();
        assertTrue(placeholderText().startsWith("WelviTo test image ad"));
        // Placeholders report no started or closed events, so the only line is the earlier first
        // load.
        assertEquals(Arrays.asList("first interstitial Google Admob"), events.all);
    }

    private static String placeholderText() {
        // Reads the newest dialog, which must still be showing; the text is the first child of the
        // first child of its content view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }
}
