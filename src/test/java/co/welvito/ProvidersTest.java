package co.welvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import co.welvito.adbanner.BannerAdContainer;
import co.welvito.adbanner.BannerListener;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.InterstitialListener;
import co.welvito.nativeads.NativeAd;
import co.welvito.nativeads.NativeAdView;
import co.welvito.nativeads.WelviToNative;

import com.amazon.device.ads.AdLayout;
import com.my.target.ads.MyTargetView;
import com.smaato.soma.BannerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.SdkService;
import standin.StandIn;

/**
 * AdColony, Amazon, Smaato, StartApp, ironSource, Tapjoy, Unity Ads, Vungle, Yandex, Ogury and
 * myTarget providers, each driven through its waterfalls from the SDK's entry points on its
 * network's stand-in.
 */
public class ProvidersTest extends SdkTestBase {
    static final String ADCOLONY = p("AdColony", "appId", "app", "zoneId", "zone");
    static final String AMAZON = p("Amazon Mobile Ads", "key", "key");
    static final String SMAATO = p("Smaato", "publisherId", "100", "spaceId", "200");
    static final String STARTAPP = p("StartApp", "appId", "app", "developerId", "dev");
    static final String SUPERSONIC = p("Supersonic", "appKey", "key");
    static final String TAPJOY = p("Tapjoy", "SDKKey", "key", "PlacementName", "placement");
    static final String UNITY = p("UnityAds", "GAME_ID", "game", "zone_id", "placement");
    /**
     * Vungle has two entries that differ only in placementId, one for each ad type.
     */
    static final String VUNGLE = p("Vungle", "appId", "app", "placementId", "interstitial");
    static final String VUNGLE_REWARD = p("Vungle", "appId", "app", "placementId", "reward");
    static final String YANDEX = p("Yandex", "BLOCK_ID", "block", "API_KEY", "key");
    static final String OGURY = p("Ogury", "ApiKey", "key", "AdUnitID", "unit");
    static final String MYTARGET = p("MyTarget", "SLOT_ID", "42");

    /**
     * Replaced by listen() before every test.
     */
    Events events;

    @Before
    public void listen() {
        events = new Events(activity, service);
    }

    @After
    public void loadAgain() {
        events.end();
    }

    @Test
    public void adColony() throws Exception {
        // One AdColony entry serves both types, and both load right after the start, before
        // anything is shown.
        start(settings("interstitial", ADCOLONY, "reward", ADCOLONY), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED);
        events.await("load interstitial AdColony", "load reward AdColony");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial AdColony", "close interstitial AdColony");
        // Clearing the log keeps the reward run's events apart from the interstitial's.
        events.all.clear();
        WelviTo.showInterstitialAd("reward");
        // The reward line carries the currency from settings(), "coins" and "5".
        events.await("start reward AdColony", "reward AdColony coins 5", "close reward AdColony");
    }

    @Test
    public void amazon() throws Exception {
        // Consent refused while the settings mark GDPR as applicable: Amazon must be told that
        // GDPR applies.
        WelviTo.setUserConsent(false);
        start("{\"isGDPR_applicable\":true," + settings("interstitial", AMAZON, "banner", AMAZON).substring(1), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_BANNER);
        events.await("load interstitial Amazon Mobile Ads");
        // The adapter writes the IAB key into the default shared preferences; "1" marks the user
        // as subject to GDPR.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABConsent_SubjectToGDPR", null));
        WelviTo.showInterstitialAd("interstitial");
        events.await("close interstitial Amazon Mobile Ads");
        // The banner container ends up holding Amazon's AdLayout.
        events.filled(events.banner(), AdLayout.class);
    }

    @Test
    public void smaato() throws Exception {
        start(settings("interstitial", SMAATO, "reward", SMAATO, "banner", SMAATO),
                WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED | WelviTo.MASK_BANNER);
        // Smaato is an RTB provider: it loads when asked to show.
        WelviTo.showInterstitialAd("interstitial");
        events.await("load interstitial Smaato", "start interstitial Smaato", "close interstitial Smaato");
        WelviTo.showInterstitialAd("reward");
        events.await("load reward Smaato", "start reward Smaato", "reward Smaato coins 5", "close reward Smaato");
        BannerAdContainer bac = events.banner();
        events.filled(bac, BannerView.class);
        // A tap on the Smaato view reaches the container's BannerListener.
        bac.getChildAt(0).performClick();
        events.await("banner click");
    }

    @Test
    public void startApp() throws Exception {
        start(settings("image", STARTAPP, "reward", STARTAPP, "native", STARTAPP),
                WelviTo.MASK_IMAGE | WelviTo.MASK_REWARDED | WelviTo.MASK_NATIVE);
        // Image and reward preload at the start; native loads only when loadNativeAd is called.
        events.await("load image StartApp", "load reward StartApp");
        WelviTo.showInterstitialAd("image");
        events.await("start image StartApp", "close image StartApp");
        WelviTo.showInterstitialAd("reward");
        events.await("start reward StartApp", "reward StartApp coins 5", "close reward StartApp");
        // Events is also the native listener, so the loaded ads land in events.ads.
        WelviTo.loadNativeAd(activity, events);
        events.await("native StartApp");
        assertEquals("StartApp stand-in ad", events.ads.get(0).getTitle());
        events.clicked(events.ads.get(0));
    }

    @Test
    public void ironSource() throws Exception {
        start(settings("interstitial", SUPERSONIC), WelviTo.MASK_INTERSTITIAL);
        events.await("load interstitial Supersonic");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial Supersonic", "close interstitial Supersonic");
    }

    @Test
    public void tapjoy() throws Exception {
        // As with AdColony, one entry serves both types and the log is cleared between the two
        // shows.
        start(settings("interstitial", TAPJOY, "reward", TAPJOY), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED);
        events.await("load interstitial Tapjoy", "load reward Tapjoy");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial Tapjoy", "close interstitial Tapjoy");
        events.all.clear();
        WelviTo.showInterstitialAd("reward");
        events.await("start reward Tapjoy", "reward Tapjoy coins 5", "close reward Tapjoy");
        // The content's reward request is the one reward; its dismiss adds none.
        assertEquals(1, Collections.frequency(events.all, "reward Tapjoy coins 5"));
    }

    @Test
    public void failedLoadsMoveTheWaterfallsOnToYandex() throws Exception {
        for (String network : new String[] {"smaato", "adcolony", "amazon", "startapp", "ironsource", "tapjoy"}) {
            StandIn.failLoads(network, true);
        }
        // Yandex ends the interstitial list, so its load proves each earlier failure moved the
        // waterfall on; the banner lists two failing networks, the native list one failing network
        // before Yandex.
        start(settings("interstitial", String.join(",", SMAATO, ADCOLONY, AMAZON, STARTAPP, SUPERSONIC, TAPJOY, YANDEX),
                "banner", AMAZON + "," + SMAATO, "native", STARTAPP + "," + YANDEX),
                WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_BANNER | WelviTo.MASK_NATIVE);
        events.await("load interstitial Yandex");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial Yandex");
        events.banner();
        // Both banner entries fail, so the container reports one failure.
        events.await("banner fail");
        WelviTo.loadNativeAd(activity, events);
        // The native listener hears StartApp fail, answers TRY_NEXT_PROVIDER, and Yandex loads.
        events.await("native fail StartApp", "native Yandex");
    }

    @Test
    public void unityAds() throws Exception {
        start(settings("interstitial", UNITY, "reward", UNITY), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED);
        events.await("load interstitial UnityAds", "load reward UnityAds");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial UnityAds", "close interstitial UnityAds");
        events.all.clear();
        WelviTo.showInterstitialAd("reward");
        events.await("start reward UnityAds", "reward UnityAds coins 5", "close reward UnityAds");
    }

    @Test
    public void vungle() throws Exception {
        // Interstitial and reward use the two Vungle entries, whose placement ids differ.
        start(settings("interstitial", VUNGLE, "reward", VUNGLE_REWARD), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED);
        events.await("load interstitial Vungle", "load reward Vungle");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial Vungle", "close interstitial Vungle");
        // Vungle ends every play as completed; only the reward type reports it as a reward.
        assertFalse(events.all.contains("reward Vungle coins 5"));
        WelviTo.showInterstitialAd("reward");
        events.await("start reward Vungle", "reward Vungle coins 5", "close reward Vungle");
    }

    @Test
    public void yandex() throws Exception {
        start(settings("interstitial", YANDEX, "native", YANDEX), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_NATIVE);
        events.await("load interstitial Yandex");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial Yandex", "close interstitial Yandex");
        WelviTo.loadNativeAd(activity, events);
        events.await("native Yandex");
        // The title carries the BLOCK_ID value from the credentials.
        assertEquals("Yandex stand-in ad block", events.ads.get(0).getTitle());
        events.clicked(events.ads.get(0));
        // Shown, the ad is bound to the Yandex SDK, which opens its target on a tap on an asset.
        NativeAdView view = new NativeAdView(activity);
        view.setNativeAd(events.ads.get(0));
        // performClick returns true only when a click listener ran, here the one the Yandex SDK
        // set.
        assertTrue(view.getCtaTextView().performClick());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened address carries the BLOCK_ID value.
        assertEquals("https://yandex.ru/?block=block", opened.getDataString());
        // Detached, the layout holds its own children again and the SDK no longer sees them.
        view.setNativeAd(null);
        // Five direct children, and one child back in the media layout.
        assertEquals(5, view.getChildCount());
        assertEquals(1, view.getMediaLayout().getChildCount());
        // false: no click listener is left on the CTA view.
        assertFalse(view.getCtaTextView().performClick());
    }

    @Test
    public void ogury() throws Exception {
        // Ogury serves only the reward type here.
        start(settings("reward", OGURY), WelviTo.MASK_REWARDED);
        events.await("load reward Ogury");
        WelviTo.showInterstitialAd("reward");
        events.await("start reward Ogury", "reward Ogury coins 5", "close reward Ogury");
    }

    @Test
    public void myTarget() throws Exception {
        start(settings("native", MYTARGET, "banner", MYTARGET), WelviTo.MASK_NATIVE | WelviTo.MASK_BANNER);
        WelviTo.loadNativeAd(activity, events);
        events.await("native MyTarget");
        // The SLOT_ID value 42 comes back in the title.
        assertEquals("myTarget stand-in ad 42", events.ads.get(0).getTitle());
        events.clicked(events.ads.get(0));
        // A loaded banner view loads again once it is in the container, so the looper never idles:
        // it is run one task at a time.
        final BannerAdContainer bac = events.banner();
        step(() -> events.all.contains("banner load") && bac.getChildAt(0) instanceof MyTargetView);
        bac.getChildAt(0).performClick();
        step(() -> events.all.contains("banner click"));
        // Destroying the container ends its repeated loading before the teardown runs.
        bac.destroy();
    }

    @Test
    public void failedLoadsMoveTheWaterfallsOnToTapjoyAdColonyAndStartApp() throws Exception {
        // Five networks fail every load; each waterfall below lists them first.
        for (String network : new String[] {"unityads", "vungle", "yandex", "ogury", "mytarget"}) {
            StandIn.failLoads(network, true);
        }
        // Interstitial must pass three failures to reach Tapjoy, reward one to reach AdColony,
        // native two to reach StartApp; the banner lists only MyTarget, so it fails.
        start(settings("interstitial", String.join(",", UNITY, VUNGLE, YANDEX, TAPJOY), "reward", OGURY + "," + ADCOLONY,
                "native", String.join(",", MYTARGET, YANDEX, STARTAPP), "banner", MYTARGET),
                WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED | WelviTo.MASK_NATIVE | WelviTo.MASK_BANNER);
        // Both wanted providers preload at the start, once the failing ones ahead of them gave up.
        events.await("load interstitial Tapjoy", "load reward AdColony");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial Tapjoy");
        WelviTo.loadNativeAd(activity, events);
        events.await("native fail MyTarget", "native fail Yandex", "native StartApp");
        events.banner();
        events.await("banner fail");
    }

    /**
     * Bounded by a task count rather than a time limit: at most 10000 main looper tasks, then the
     * condition must hold.
     */
    private static void step(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 10000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(condition.call());
    }

    /** One provider entry of the settings, with its credentials as name/value pairs. */
    static String p(String name, String... credentials) {
        // Credentials are name/value pairs; an odd count makes credentials[i + 1] throw. E.g.
        // p("MyTarget", "SLOT_ID", "42") gives the credentials {"SLOT_ID":"42"}.
        StringBuilder c = new StringBuilder();
        for (int i = 0; i < credentials.length; i += 2) {
            // The first pair opens with a quote, each later one with a comma and a quote.
            c.append(i == 0 ? "\"" : ",\"").append(credentials[i]).append("\":\"").append(credentials[i + 1]).append('"');
        }
        // Every entry shares id 1, ecpm 1 and weight 1, so entries differ only in name and
        // credentials.
        return "{\"id\":\"1\",\"name\":\"" + name + "\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":{" + c + "}}";
    }

    /** Settings for pairs of ad type and its comma-separated provider entries; rewards are 5 coins. */
    static String settings(String... typeAndProviders) {
        // Arguments come as pairs of type and entries, e.g. settings("reward", OGURY) gives
        // {"status":"ok","reward":{"providers":[ the Ogury entry
        // ],"settings":{"currency_name":"coins","currency_amount":"5"}}}.
        StringBuilder s = new StringBuilder("{\"status\":\"ok\"");
        for (int i = 0; i < typeAndProviders.length; i += 2) {
            // The second item of each pair is copied as it is, so a comma-joined string lists
            // several providers in that order.
            s.append(",\"").append(typeAndProviders[i]).append("\":{\"providers\":[").append(typeAndProviders[i + 1])
                    .append("],\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}}");
        }
        return s.append('}').toString();
    }

    /** What the app hears, one line per event, e.g. "start reward Tapjoy". */
    static final class Events implements InterstitialListener, BannerListener, WelviToNative.AdLoadListener {
        /**
         * Event lines in the order they arrived; tests check membership, and Tapjoy also checks a
         * count.
         */
        final List<String> all = new ArrayList<>();
        final List<NativeAd> ads = new ArrayList<>();
        final Activity activity;
        final SdkService service;
        /**
         * The last banner started through banner(), kept so end() can pause it.
         */
        BannerAdContainer bac;

        Events(Activity activity, SdkService service) {
            this.activity = activity;
            this.service = service;
            // The interstitial listener is global to the SDK, so the newest Events replaces any
            // earlier test's.
            WelviTo.setInterstitialListener(this);
        }

        /** Pausing stops the banner's timers, which would otherwise fire into later tests. */
        void end() {
            // Null when the test started no banner.
            if (bac != null) {
                bac.pause();
            }
        }

        /**
         * Runs the main looper until all the expected events came, for at most 5 s: a waterfall
         * must move on by itself, not through the managers' re-check every 10 s.
         */
        void await(String... expected) throws Exception {
            long end = System.currentTimeMillis() + 5000;
            while (!all.containsAll(Arrays.asList(expected))) {
                // Fails once 5 s of wall time have passed, naming what was expected and what came.
                assertTrue("expected " + Arrays.asList(expected) + " in " + all, System.currentTimeMillis() < end);
                // Advancing the looper 10 ms and then sleeping lets both posted tasks and
                // background threads move on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
            }
        }

        /**
         * Started without being attached to a window.
         */
        BannerAdContainer banner() {
            bac = new BannerAdContainer(activity);
            bac.setBannerListener(this);
            bac.start();
            return bac;
        }

        /** Waits until the container holds the network's banner view. */
        void filled(BannerAdContainer bac, Class<?> view) throws Exception {
            // The load event alone is not enough; the network's view must also have become the
            // container's only child.
            await("banner load");
            waitFor(() -> bac.getChildCount() == 1 && view.isInstance(bac.getChildAt(0)));
        }

        /** A click on the ad's view reaches the event log of the native waterfall. */
        void clicked(NativeAd ad) throws Exception {
            // A fresh view is bound to the ad for each click.
            NativeAdView view = new NativeAdView(activity);
            view.setNativeAd(ad);
            view.performClick();
            // The click is seen as a /log request whose query holds click=1.
            waitFor(() -> service.received("/log").stream().anyMatch(r -> r.query.contains("click=1")));
        }

        @Override public void onFirstInterstitialLoad(String adType, String provider) { all.add("load " + adType + " " + provider); }
        @Override public void onInterstitialStarted(String adType, String provider) { all.add("start " + adType + " " + provider); }
        @Override public void onInterstitialClicked(String adType, String provider) { all.add("click " + adType + " " + provider); }
        @Override public void onInterstitialClosed(String adType, String provider) { all.add("close " + adType + " " + provider); }
        /**
         * Load failures are not logged; tests see them as a missing load line.
         */
        @Override public void onInterstitialFailLoad(String adType, String error) { }
        @Override public void onRewardedCompleted(String provider, String name, String value) { all.add("reward " + provider + " " + name + " " + value); }
        @Override public boolean onInterstitialFailedToShow(String adType) { return false; }
        @Override public void onBannerLoad() { all.add("banner load"); }
        @Override public void onBannerFailedToLoad() { all.add("banner fail"); }
        @Override public void onBannerClicked() { all.add("banner click"); }
        @Override public void onLoadAd(List<NativeAd> nativeAds, String provider) { ads.addAll(nativeAds); all.add("native " + provider); }
        /**
         * Answering TRY_NEXT_PROVIDER keeps the native waterfall going after each failure, which
         * the fail-over tests rely on.
         */
        @Override public WelviToNative.Action onFailLoadAd(String error, String provider) { all.add("native fail " + provider); return WelviToNative.Action.TRY_NEXT_PROVIDER; }
        @Override public boolean onShouldSkipRTBProviders() { return false; }
        /**
         * Logged only when every native provider failed.
         */
        @Override public void onFailLoadAdAllProviders() { all.add("native none"); }
    }
}
