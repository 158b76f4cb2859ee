/*
 * Runs the SDK with in-house ads switched on against the local service, which answers /inhouse
 * with an ad list and /files/ with its images. startTwice starts once so that list is fetched and
 * saved per ad type, waits for the saved entry, then tears the SDK down and starts again so the
 * second start finds it stored. Events from InterstitialAdsTest record the callbacks, and the
 * service's /settings and /log requests show what the SDK sent.
 */
package co.welvito.inhouse;

import static co.welvito.interstitialads.InterstitialAdsTest.ADMOB;
import static co.welvito.interstitialads.InterstitialAdsTest.settings;
import static co.welvito.interstitialads.InterstitialAdsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import co.welvito.SdkTestBase;
import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.common.Utilities;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.InterstitialAdsTest.Events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** In-house ads: settings with use_inhouse, the "InHouse" waterfall entry, the full-screen show and the click id. */
public class InHouseTest extends SdkTestBase {
    /**
     * Served as both image files in setUpHostFiles, so the in-house ad's downloads succeed unless
     * a test answers 404.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private Events events;

    @Before
    public void setUpHostFiles() throws Exception {
        service.answer("/files/land.png", PNG, 200).answer("/files/port.png", PNG, 200);
    }

    /** One in-house ad whose click leads back to this app. */
    private String ad() {
        // The image URLs point back at the local service's /files/ paths, and store_id is this
        // app's own package name.
        String files = "http://" + service.host() + "/files/";
        return "{\"static\":{\"image_landscape\":\"" + files + "land.png\",\"image_portrait\":\"" + files + "port.png\"},"
                + "\"click_url\":\"https://example.com/app\",\"click_id\":\"click-7\",\"store_id\":\"" + activity.getPackageName() + "\"}";
    }

    /** Starts the SDK with use_inhouse, awaits the in-house settings for {@code cachedType}, then starts it again. */
    private void startTwice(String types, String inhouse, String cachedType, int mask) throws Exception {
        // Saved under "providerInHouseParams_" plus the type, e.g.
        // "providerInHouseParams_interstitial"; a non-empty value means the in-house list for that
        // type was fetched and stored.
        final String key = "providerInHouseParams_" + cachedType;
        service.answer("/inhouse", inhouse);
        String settings = settings("\"use_inhouse\":\"true\"", types);
        start(settings, mask);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Utilities.readStringLocalData(activity, key).length() > 0;
            }
        });
        restart(settings, mask);
    }

    private void restart(String settings, int mask) throws Exception {
        // Destroying the SDK drops its listener, so a new recorder is set; initSuccess goes back
        // to -1, the value for no initialization result yet.
        WelviTo.destroy();
        events = new Events();
        WelviTo.setInterstitialListener(events);
        initSuccess = -1;
        start(settings, mask);
    }

    @Test
    public void inHouseAdIsShownFirstAndItsClickIdGoesWithTheNextSettingsRequest() throws Exception {
        // One ordinary interstitial provider plus one in-house interstitial ad; the in-house ad is
        // expected to be the first load reported.
        startTwice(type("interstitial", ADMOB), "{\"ads\":{\"interstitial\":[" + ad() + "]}}", "interstitial", WelviTo.MASK_INTERSTITIAL);
        events.await("first interstitial InHouse");

        WelviTo.showInterstitialAd();
        // The show starts an activity; Robolectric records its Intent, and building
        // InHouseActivity from it with setup runs create, start and resume.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        InHouseActivity shown = Robolectric.buildActivity(InHouseActivity.class, intent).setup().get();
        // The first child is clicked as the ad and the last as the close control, in that order,
        // so clicked comes before closed.
        ViewGroup layout = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(0).performClick();
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isFinishing());
        assertEquals(Arrays.asList("first interstitial InHouse", "started interstitial InHouse",
                "clicked interstitial InHouse", "closed interstitial InHouse"), events.all);
        assertEquals("click-7", Utilities.getInHouseClickId(activity));

        // A start without in-house ads: its latest /settings request must carry &click_id=click-7,
        // and the stored id reads null afterwards.
        restart(settings(type("interstitial", ADMOB)), WelviTo.MASK_INTERSTITIAL);
        List<standin.SdkService.Request> requests = service.received("/settings");
        assertTrue(requests.get(requests.size() - 1).query.contains("&click_id=click-7"));
        assertNull(Utilities.getInHouseClickId(activity));
    }

    @Test
    public void typesWithoutInHouseAdsKeepTheirOwnWaterfall() throws Exception {
        // Image gets one in-house ad while the in-house interstitial list is empty, and the saved
        // entry awaited is the image one.
        startTwice(type("image", ADMOB) + "," + type("interstitial", ADMOB), "{\"ads\":{\"image\":[" + ad() + "],\"interstitial\":[]}}", "image",
                WelviTo.MASK_IMAGE | WelviTo.MASK_INTERSTITIAL);
        events.await("first image InHouse");
        events.await("first interstitial Google Admob");

        // The service log tells where in the interstitial waterfall the show happened: first.
        WelviTo.showInterstitialAd();
        events.await("closed interstitial Google Admob");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !service.received("/log").isEmpty();
            }
        });
        // provider_id=2 is the id of the ordinary provider entry, so the empty in-house list put
        // no ad ahead of it.
        assertTrue(service.received("/log").get(0).query.contains("&success=1&click=0&index=0&provider_id=2&"));
    }

    @Test
    public void theAdIsReadyWhenItsLoadIsReported() throws Exception {
        // Fills the saved entry directly, in the key format startTwice waits on, so the ad takes
        // its list from local data.
        Utilities.saveStringLocalData(activity, "providerInHouseParams_interstitial", "[" + ad() + "]");
        // One-element array so the anonymous listener can read the ad it is handed to; the slot is
        // filled once the constructor returns.
        final InterstitialAd[] ad = new InterstitialAd[1];
        final List<Boolean> readyOnLoad = new ArrayList<>();
        ad[0] = new InterstitialAd(activity, "interstitial", new InterstitialAdEventListener() {
            public void onAdLoadSuccess(int providerId) {
                // Records readiness at the moment each load success is reported; an ad not yet
                // ready then would add false.
                readyOnLoad.add(ad[0].isReadyToShow());
            }

            public void onAdLoadFailure(String error) {
            }

            public void onAdShow() {
            }

            public void onAdShowFailed() {
            }

            public void onAdClick() {
            }

            public void onAdClose() {
            }

            public void onAdRewardComplete() {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return readyOnLoad.size() == 2;
            }
        });
        assertEquals(Arrays.asList(true, true), readyOnLoad);
    }

    @Test
    public void anOfflineStartRetriesOnAThreadThatEndsAfterTheRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the start cannot fetch, so it leaves one retry thread behind.
        shadowOf(cm).setActiveNetworkInfo(null);
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        WelviToInHouse.initializeSDK(activity, KEY, WelviTo.MASK_INTERSTITIAL, true);
        List<Thread> retry = newThreads(before, "pool-");
        assertEquals(1, retry.size());

        // Back online, the retry 10 s later fetches the settings.
        shadowOf(cm).setActiveNetworkInfo(online);
        service.answer("/inhouse", "{\"ads\":{\"interstitial\":[]}}");
        // Waits up to 20 s, twice the retry delay, for the /inhouse request.
        long end = System.currentTimeMillis() + 20000;
        while (service.received("/inhouse").isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // After its one retry the thread must end; join gives it up to 1 s before isAlive is
        // checked.
        retry.get(0).join(1000);
        assertFalse(retry.get(0).isAlive());
    }

    @Test
    public void failedFileDownloadPassesToTheNextProvider() throws Exception {
        // Both images answer 404 with no body, so the in-house ad is expected to fail and the show
        // falls to the ordinary provider.
        service.answer("/files/land.png", new byte[0], 404).answer("/files/port.png", new byte[0], 404);
        startTwice(type("interstitial", ADMOB), "{\"ads\":{\"interstitial\":[" + ad() + "]}}", "interstitial", WelviTo.MASK_INTERSTITIAL);
        events.await("first interstitial Google Admob");

        WelviTo.showInterstitialAd();
        events.await("closed interstitial Google Admob");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
