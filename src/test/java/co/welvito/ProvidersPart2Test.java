package co.welvito;

import static co.welvito.ProvidersPart3Test.YANDEX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.smaato.soma.BannerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.SdkService;
import standin.StandIn;

/**
 * AdColony, Amazon, Smaato, StartApp, ironSource and Tapjoy providers, each driven through its
 * waterfalls from the SDK's entry points on its network's stand-in.
 */
public class ProvidersPart2Test extends SdkTestBase {
    static final String ADCOLONY = p("AdColony", "appId", "app", "zoneId", "zone");
    static final String AMAZON = p("Amazon Mobile Ads", "key", "key");
    static final String SMAATO = p("Smaato", "publisherId", "100", "spaceId", "200");
    static final String STARTAPP = p("StartApp", "appId", "app", "developerId", "dev");
    static final String SUPERSONIC = p("Supersonic", "appKey", "key");
    static final String TAPJOY = p("Tapjoy", "SDKKey", "key", "PlacementName", "placement");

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
        start(settings("interstitial", ADCOLONY, "reward", ADCOLONY), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED);
        events.await("load interstitial AdColony", "load reward AdColony");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial AdColony", "close interstitial AdColony");
        events.all.clear();
        WelviTo.showInterstitialAd("reward");
        events.await("start reward AdColony", "reward AdColony coins 5", "close reward AdColony");
    }

    @Test
    public void amazon() throws Exception {
        WelviTo.setUserConsent(false);
        start("{\"isGDPR_applicable\":true," + settings("interstitial", AMAZON, "banner", AMAZON).substring(1), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_BANNER);
        events.await("load interstitial Amazon Mobile Ads");
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABConsent_SubjectToGDPR", null));
        WelviTo.showInterstitialAd("interstitial");
        events.await("close interstitial Amazon Mobile Ads");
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
        bac.getChildAt(0).performClick();
        events.await("banner click");
    }

    @Test
    public void startApp() throws Exception {
        start(settings("image", STARTAPP, "reward", STARTAPP, "native", STARTAPP),
                WelviTo.MASK_IMAGE | WelviTo.MASK_REWARDED | WelviTo.MASK_NATIVE);
        events.await("load image StartApp", "load reward StartApp");
        WelviTo.showInterstitialAd("image");
        events.await("start image StartApp", "close image StartApp");
        WelviTo.showInterstitialAd("reward");
        events.await("start reward StartApp", "reward StartApp coins 5", "close reward StartApp");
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
    public void failedLoadsMoveTheWaterfallsOn() throws Exception {
        for (String network : new String[] {"smaato", "adcolony", "amazon", "startapp", "ironsource", "tapjoy"}) {
            StandIn.failLoads(network, true);
        }
        start(settings("interstitial", String.join(",", SMAATO, ADCOLONY, AMAZON, STARTAPP, SUPERSONIC, TAPJOY, YANDEX),
                "banner", AMAZON + "," + SMAATO, "native", STARTAPP + "," + YANDEX),
                WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_BANNER | WelviTo.MASK_NATIVE);
        events.await("load interstitial Yandex");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial Yandex");
        events.banner();
        events.await("banner fail");
        WelviTo.loadNativeAd(activity, events);
        events.await("native fail StartApp", "native Yandex");
    }

    /** One provider entry of the settings, with its credentials as name/value pairs. */
    static String p(String name, String... credentials) {
        StringBuilder c = new StringBuilder();
        for (int i = 0; i < credentials.length; i += 2) {
            c.append(i == 0 ? "\"" : ",\"").append(credentials[i]).append("\":\"").append(credentials[i + 1]).append('"');
        }
        return "{\"id\":\"1\",\"name\":\"" + name + "\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":{" + c + "}}";
    }

    /** Settings for pairs of ad type and its comma-separated provider entries; rewards are 5 coins. */
    static String settings(String... typeAndProviders) {
        StringBuilder s = new StringBuilder("{\"status\":\"ok\"");
        for (int i = 0; i < typeAndProviders.length; i += 2) {
            s.append(",\"").append(typeAndProviders[i]).append("\":{\"providers\":[").append(typeAndProviders[i + 1])
                    .append("],\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}}");
        }
        return s.append('}').toString();
    }

    /** What the app hears, one line per event, e.g. "start reward Tapjoy". */
    static final class Events implements InterstitialListener, BannerListener, WelviToNative.AdLoadListener {
        final List<String> all = new ArrayList<>();
        final List<NativeAd> ads = new ArrayList<>();
        final Activity activity;
        final SdkService service;
        BannerAdContainer bac;

        Events(Activity activity, SdkService service) {
            this.activity = activity;
            this.service = service;
            WelviTo.setInterstitialListener(this);
        }

        /** Pausing stops the banner's timers, which would otherwise fire into later tests. */
        void end() {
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
                assertTrue("expected " + Arrays.asList(expected) + " in " + all, System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
            }
        }

        BannerAdContainer banner() {
            bac = new BannerAdContainer(activity);
            bac.setBannerListener(this);
            bac.start();
            return bac;
        }

        /** Waits until the container holds the network's banner view. */
        void filled(BannerAdContainer bac, Class<?> view) throws Exception {
            await("banner load");
            waitFor(() -> bac.getChildCount() == 1 && view.isInstance(bac.getChildAt(0)));
        }

        /** A click on the ad's view reaches the event log of the native waterfall. */
        void clicked(NativeAd ad) throws Exception {
            NativeAdView view = new NativeAdView(activity);
            view.setNativeAd(ad);
            view.performClick();
            waitFor(() -> service.received("/log").stream().anyMatch(r -> r.query.contains("click=1")));
        }

        @Override public void onFirstInterstitialLoad(String adType, String provider) { all.add("load " + adType + " " + provider); }
        @Override public void onInterstitialStarted(String adType, String provider) { all.add("start " + adType + " " + provider); }
        @Override public void onInterstitialClicked(String adType, String provider) { all.add("click " + adType + " " + provider); }
        @Override public void onInterstitialClosed(String adType, String provider) { all.add("close " + adType + " " + provider); }
        @Override public void onInterstitialFailLoad(String adType, String error) { }
        @Override public void onRewardedCompleted(String provider, String name, String value) { all.add("reward " + provider + " " + name + " " + value); }
        @Override public boolean onInterstitialFailedToShow(String adType) { return false; }
        @Override public void onBannerLoad() { all.add("banner load"); }
        @Override public void onBannerFailedToLoad() { all.add("banner fail"); }
        @Override public void onBannerClicked() { all.add("banner click"); }
        @Override public void onLoadAd(List<NativeAd> nativeAds, String provider) { ads.addAll(nativeAds); all.add("native " + provider); }
        @Override public WelviToNative.Action onFailLoadAd(String error, String provider) { all.add("native fail " + provider); return WelviToNative.Action.TRY_NEXT_PROVIDER; }
        @Override public boolean onShouldSkipRTBProviders() { return false; }
        @Override public void onFailLoadAdAllProviders() { all.add("native none"); }
    }
}
