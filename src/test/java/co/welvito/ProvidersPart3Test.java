package co.welvito;

import static co.welvito.ProvidersPart2Test.ADCOLONY;
import static co.welvito.ProvidersPart2Test.STARTAPP;
import static co.welvito.ProvidersPart2Test.TAPJOY;
import static co.welvito.ProvidersPart2Test.p;
import static co.welvito.ProvidersPart2Test.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.welvito.adbanner.BannerAdContainer;
import co.welvito.init.WelviTo;
import co.welvito.nativeads.NativeAdView;

import com.my.target.ads.MyTargetView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandIn;

/**
 * Unity Ads, Vungle, Yandex, Ogury and myTarget providers, each driven through its waterfalls from
 * the SDK's entry points on its network's stand-in.
 */
public class ProvidersPart3Test extends SdkTestBase {
    static final String UNITY = p("UnityAds", "GAME_ID", "game", "zone_id", "placement");
    static final String VUNGLE = p("Vungle", "appId", "app", "placementId", "interstitial");
    static final String VUNGLE_REWARD = p("Vungle", "appId", "app", "placementId", "reward");
    static final String YANDEX = p("Yandex", "BLOCK_ID", "block", "API_KEY", "key");
    static final String OGURY = p("Ogury", "ApiKey", "key", "AdUnitID", "unit");
    static final String MYTARGET = p("MyTarget", "SLOT_ID", "42");

    ProvidersPart2Test.Events events;

    @Before
    public void listen() {
        events = new ProvidersPart2Test.Events(activity, service);
    }

    @After
    public void loadAgain() {
        events.end();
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
        assertEquals("Yandex stand-in ad block", events.ads.get(0).getTitle());
        events.clicked(events.ads.get(0));
        // Shown, the ad is bound to the Yandex SDK, which opens its target on a tap on an asset.
        NativeAdView view = new NativeAdView(activity);
        view.setNativeAd(events.ads.get(0));
        assertTrue(view.getCtaTextView().performClick());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://yandex.ru/?block=block", opened.getDataString());
        // Detached, the layout holds its own children again and the SDK no longer sees them.
        view.setNativeAd(null);
        assertEquals(5, view.getChildCount());
        assertEquals(1, view.getMediaLayout().getChildCount());
        assertFalse(view.getCtaTextView().performClick());
    }

    @Test
    public void ogury() throws Exception {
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
        assertEquals("myTarget stand-in ad 42", events.ads.get(0).getTitle());
        events.clicked(events.ads.get(0));
        // A loaded banner view loads again once it is in the container, so the looper never idles:
        // it is run one task at a time.
        final BannerAdContainer bac = events.banner();
        step(() -> events.all.contains("banner load") && bac.getChildAt(0) instanceof MyTargetView);
        bac.getChildAt(0).performClick();
        step(() -> events.all.contains("banner click"));
        bac.destroy();
    }

    @Test
    public void failedLoadsMoveTheWaterfallsOn() throws Exception {
        for (String network : new String[] {"unityads", "vungle", "yandex", "ogury", "mytarget"}) {
            StandIn.failLoads(network, true);
        }
        start(settings("interstitial", String.join(",", UNITY, VUNGLE, YANDEX, TAPJOY), "reward", OGURY + "," + ADCOLONY,
                "native", String.join(",", MYTARGET, YANDEX, STARTAPP), "banner", MYTARGET),
                WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_REWARDED | WelviTo.MASK_NATIVE | WelviTo.MASK_BANNER);
        events.await("load interstitial Tapjoy", "load reward AdColony");
        WelviTo.showInterstitialAd("interstitial");
        events.await("start interstitial Tapjoy");
        WelviTo.loadNativeAd(activity, events);
        events.await("native fail MyTarget", "native fail Yandex", "native StartApp");
        events.banner();
        events.await("banner fail");
    }

    private static void step(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 10000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(condition.call());
    }
}
