package co.welvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import co.welvito.adbanner.BannerAdContainer;
import co.welvito.adbanner.BannerListener;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.InterstitialListener;
import co.welvito.nativeads.NativeAd;
import co.welvito.nativeads.NativeAdView;
import co.welvito.nativeads.WelviToNative;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

import standin.SdkService;
import standin.StandIn;

/**
 * Google Mobile Ads, Facebook, AppLovin and MoPub providers, each driven through its waterfalls
 * from the SDK's entry points on its network's stand-in.
 */
public class AdMobFacebookAppLovinMoPubTest extends SdkTestBase {
    /**
     * These network names go into the "name" fields of the settings. The waits expect the
     * listeners to report the same strings as the provider.
     */
    private static final String ADMOB = "Google Admob";
    private static final String FACEBOOK = "Facebook";
    private static final String APPLOVIN = "Applovin";
    private static final String MOPUB = "MoPub";
    /**
     * Passed to start in every test, so all four ad types are requested even when the settings
     * list only some of them.
     */
    private static final int MASK = WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED
            | WelviTo.MASK_BANNER | WelviTo.MASK_NATIVE;

    /**
     * Holds entries such as "loaded:reward:Facebook", in arrival order. show depends on that
     * order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Collects the ads from every onLoadAd call. loadNative expects exactly one in total, so it
     * can be called only once per test.
     */
    private final List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * The wall-clock limit for each waitForEvent. Once waterfallsMoveOnTo lowers it, it stays
     * lowered for the rest of that test.
     */
    private long limitMs = 10000;

    @Before
    public void setUpListener() throws Exception {
        WelviTo.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onFirstInterstitialLoad(String adType, String provider) {
                events.add("loaded:" + adType + ":" + provider);
            }

            @Override
            public void onInterstitialStarted(String adType, String provider) {
                events.add("started:" + adType + ":" + provider);
            }

            @Override
            public void onInterstitialClicked(String adType, String provider) {
                events.add("clicked:" + adType + ":" + provider);
            }

            @Override
            public void onInterstitialClosed(String adType, String provider) {
                events.add("closed:" + adType + ":" + provider);
            }

            // Only the type is recorded, and no wait looks for "nofill:" entries. A no-fill
            // therefore shows up only in the list printed when a wait times out.
            @Override
            public void onInterstitialFailLoad(String adType, String error) {
                events.add("nofill:" + adType);
            }

            @Override
            public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
                events.add("reward:" + provider + ":" + currencyName + ":" + currencyValue);
            }

            @Override
            public boolean onInterstitialFailedToShow(String adType) {
                events.add("showfailed:" + adType);
                return false;
            }
        });
    }

    @Test
    public void facebookShowsRewardedFillsTheBannerAndLoadsNativeAds() throws Exception {
        start(settings(new String[] {FACEBOOK}, "reward", "banner", "native"), MASK);
        // The Facebook settings have no "interstitial" entry, so only the rewarded ad is shown.
        show("reward", FACEBOOK);

        View view = banner();
        // The placement id comes from the credentials that settings() writes for Facebook.
        assertEquals("fb-placement", ((com.facebook.ads.AdView) view).getPlacementId());
        // The click on the network's own view has to reach the container's listener as
        // "banner:clicked".
        view.performClick();
        waitForEvent("banner:clicked");

        NativeAd ad = loadNative(FACEBOOK);
        assertEquals("Facebook stand-in advertiser", ad.getTitle());
        clickNative(ad);
    }

    @Test
    public void appLovinShowsFillsTheBannerAndLoadsNativeAds() throws Exception {
        start(settings(new String[] {APPLOVIN}, "interstitial", "reward", "banner", "native"), MASK);
        show("interstitial", APPLOVIN);
        show("reward", APPLOVIN);

        View view = banner();
        assertTrue(view instanceof com.applovin.adview.AppLovinAdView);
        view.performClick();
        waitForEvent("banner:clicked");

        NativeAd ad = loadNative(APPLOVIN);
        assertEquals("AppLovin stand-in ad", ad.getTitle());
        clickNative(ad);
    }

    @Test
    public void moPubShowsFillsTheBannerAndLoadsNativeAds() throws Exception {
        // The MoPub settings have no "reward" entry, so only the interstitial is shown.
        start(settings(new String[] {MOPUB}, "interstitial", "banner", "native"), MASK);
        show("interstitial", MOPUB);

        View view = banner();
        assertEquals("mopub-unit", ((com.mopub.mobileads.MoPubView) view).getAdUnitId());
        view.performClick();
        waitForEvent("banner:clicked");

        NativeAd ad = loadNative(MOPUB);
        assertEquals("MoPub stand-in ad", ad.getTitle());
        clickNative(ad);
    }

    @Test
    public void failedAdMobFacebookAndMoPubLoadsMoveTheWaterfallsOnToAppLovin() throws Exception {
        // The list order is AdMob, Facebook, MoPub, AppLovin. Each type can reach AppLovin only
        // after the three earlier networks report failed loads.
        StandIn.failLoads("admob", true);
        StandIn.failLoads("facebook", true);
        StandIn.failLoads("mopub", true);
        assertTrue(waterfallsMoveOnTo(APPLOVIN, ADMOB, FACEBOOK, MOPUB, APPLOVIN) instanceof com.applovin.adview.AppLovinAdView);
    }

    @Test
    public void failedAppLovinLoadsMoveTheWaterfallsOnToAdMob() throws Exception {
        StandIn.failLoads("applovin", true);
        // AppLovin comes first and fails, so the banner ends up as the AdMob AdView.
        assertTrue(waterfallsMoveOnTo(ADMOB, APPLOVIN, ADMOB) instanceof com.google.android.gms.ads.AdView);
    }

    /**
     * Lists {@code networks} for every type and expects each waterfall to reach {@code provider};
     * returns the banner view. The waits stay under the managers' own retry timers (5 s for
     * banners, 10 s for the others), so only the providers' failure reports can move them on.
     */
    private View waterfallsMoveOnTo(String provider, String... networks) throws Exception {
        limitMs = 3000;
        start(settings(networks, "interstitial", "reward", "banner", "native"), MASK);
        show("interstitial", provider);
        show("reward", provider);
        View view = banner();
        loadNative(provider);
        return view;
    }

    /** Settings listing {@code networks}, in that order, for each of {@code types}. */
    private static String settings(String[] networks, String... types) {
        StringBuilder providers = new StringBuilder();
        for (int i = 0; i < networks.length; i++) {
            // AdMob and Facebook get a placementId and MoPub gets an ADUNIT_ID. Any other network,
            // here AppLovin, gets an empty credentials object.
            String creds = networks[i].equals(ADMOB) ? "\"placementId\":\"admob-unit\""
                    : networks[i].equals(FACEBOOK) ? "\"placementId\":\"fb-placement\""
                    : networks[i].equals(MOPUB) ? "\"ADUNIT_ID\":\"mopub-unit\"" : "";
            // Ids are list positions counted from 1. For example, settings({FACEBOOK}, "reward")
            // gives
            // {"status":"ok","reward":{"providers":[{"id":"1","name":"Facebook","ecpm":"1","weight":"1","credentials":{"placementId":"fb-placement"}}],"settings":{"currency_name":"coins","currency_amount":"5"}}}.
            providers.append(i > 0 ? "," : "").append("{\"id\":\"").append(i + 1).append("\",\"name\":\"")
                    .append(networks[i]).append("\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":{")
                    .append(creds).append("}}");
        }
        StringBuilder json = new StringBuilder("{\"status\":\"ok\"");
        for (String type : types) {
            // The same providers list is repeated for each type. The currency "coins"/"5" is what
            // show later expects in the reward event.
            json.append(",\"").append(type).append("\":{\"providers\":[").append(providers)
                    .append("],\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}}");
        }
        return json.append("}").toString();
    }

    /** Waits for the type's first load, shows it and checks its events reached the listener. */
    private void show(String type, String provider) throws Exception {
        waitForEvent("loaded:" + type + ":" + provider);
        WelviTo.showInterstitialAd(type);
        // Waiting for the close event, not the start, lets the check below see both events.
        waitForEvent("closed:" + type + ":" + provider);
        int started = events.indexOf("started:" + type + ":" + provider);
        // indexOf returns -1 when no start was heard, so the first test rejects that case. The
        // start must also come before the close.
        assertTrue(events.toString(), started >= 0 && started < events.indexOf("closed:" + type + ":" + provider));
        if (type.equals("reward")) {
            assertTrue(events.toString(), events.contains("reward:" + provider + ":coins:5"));
        }
    }

    /** Puts a banner container in the activity and returns the network view it was filled with. */
    private View banner() throws Exception {
        final BannerAdContainer container = new BannerAdContainer(activity);
        container.setBannerListener(new BannerListener() {
            @Override
            public void onBannerLoad() {
                events.add("banner:loaded");
            }

            @Override
            public void onBannerFailedToLoad() {
                events.add("banner:failed");
            }

            @Override
            public void onBannerClicked() {
                events.add("banner:clicked");
            }
        });
        // Adding the container to the activity's content is what the test expects to trigger the
        // banner load.
        activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        waitForEvent("banner:loaded");
        // "banner:loaded" alone is not enough. The container must also hold exactly one child, the
        // network view, before child 0 is read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.getChildCount() == 1;
            }
        });
        return container.getChildAt(0);
    }

    /** Loads one native ad and checks the provider that delivered it. */
    private NativeAd loadNative(final String provider) throws Exception {
        // On each failure the listener answers TRY_NEXT_PROVIDER, so the waterfall goes on. No
        // wait matches "native:none", so an empty waterfall ends as a timeout.
        WelviTo.loadNativeAd(activity, new WelviToNative.AdLoadListener() {
            @Override
            public void onLoadAd(List<NativeAd> ads, String providerId) {
                events.add("native:" + providerId);
                nativeAds.addAll(ads);
            }

            @Override
            public WelviToNative.Action onFailLoadAd(String errorMessage, String providerId) {
                return WelviToNative.Action.TRY_NEXT_PROVIDER;
            }

            @Override
            public boolean onShouldSkipRTBProviders() {
                return false;
            }

            @Override
            public void onFailLoadAdAllProviders() {
                events.add("native:none");
            }
        });
        waitForEvent("native:" + provider);
        // Exactly one ad must have been delivered across all onLoadAd calls in this test.
        assertEquals(1, nativeAds.size());
        return nativeAds.get(0);
    }

    /** Shows the ad in a NativeAdView, clicks it and waits for the click to reach the event log. */
    private void clickNative(NativeAd ad) throws Exception {
        NativeAdView view = new NativeAdView(activity);
        view.setNativeAd(ad);
        // The click goes through the NativeAdView, not through the ad object.
        view.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (SdkService.Request r : service.received("/log")) {
                    if (r.query.contains("mask=16") && r.query.contains("click=1")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void waitForEvent(String event) throws Exception {
        // The limit is measured in real time, not looper time, so slow background work counts
        // against it too.
        long end = System.currentTimeMillis() + limitMs;
        while (!events.contains(event)) {
            assertTrue("no " + event + " in " + events, System.currentTimeMillis() < end);
            // Each round advances the main looper by 10 ms of simulated time. Then it sleeps 5 ms
            // of real time so background threads can post their results before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
