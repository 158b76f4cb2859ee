package co.welvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;
import co.welvito.requests.AsyncHttpRequest;

import java.util.Queue;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkService;

public class InitializationTest extends SdkTestBase {

    /** Settings with one RTB provider for each of {@code types}. */
    private static String settings(String... types) {
        // Every listed type gets the same single RTB entry, e.g. settings("video") gives
        // {"status":"ok","video":{"providers":[ one RTB entry ]}}.
        StringBuilder sb = new StringBuilder("{\"status\":\"ok\"");
        for (String type : types) {
            sb.append(",\"").append(type).append("\":{\"providers\":[{\"id\":\"1\",\"name\":\"RTB\","
                    + "\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":{\"options\":\"a=1\"}}]}");
        }
        // The closing brace ends the outer object; with no types the result holds only the ok
        // status.
        return sb.append('}').toString();
    }

    /** Waits until the SDK's HTTP queue has sent everything. */
    private static void drainHttpQueue() throws Exception {
        // The SDK's static request queue is read by reflection; an empty queue means every queued
        // request has been taken off it.
        Queue<?> requests = ReflectionHelpers.getStaticField(AsyncHttpRequest.class, "requests");
        waitFor(requests::isEmpty);
    }

    /** The session state of the running SDK. */
    private static WelviToContext sdk() {
        WelviTo instance = ReflectionHelpers.getStaticField(WelviTo.class, "welvitoInstance");
        return instance.getWelviToContext();
    }

    /** Waits out the SDK's 10 s retry, then until the start has succeeded. */
    private void waitForRetrySuccess() throws Exception {
        // Reset first, so a success callback from the earlier attempt cannot end the wait below.
        initSuccess = -1;
        // Nine seconds of wall time spent pumping the main looper in 10 ms steps, plus up to 10 s
        // more in waitFor, cover the SDK's 10 s retry.
        for (long end = System.currentTimeMillis() + 9000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(20);
        }
        waitFor(() -> initSuccess != -1);
    }

    @Test
    public void startGetsSettingsBuildsWaterfallsAndReportsTheDevice() throws Exception {
        start(settings("interstitial", "image"), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_IMAGE);

        // The success callback reports the same mask that was asked for.
        assertEquals(WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_IMAGE, initSuccess);
        SdkService.Request request = service.received("/settings").get(0);
        // The OR of the two masks travels as the query parameter mask=5.
        assertTrue(request.query, request.query.contains("mask=5"));
        assertEquals("Basic Y2xpZW50OnNlY3JldA==", request.authorization);
        // Only types that are both in the mask and in the settings get a waterfall; video is in
        // neither, so its manager stays uninitialized.
        assertTrue(sdk().getInterstitialAdsManager().isInitialized());
        assertTrue(sdk().getImageAdsManager().isInitialized());
        assertFalse(sdk().getVideoAdsManager().isInitialized());
        // After a successful start the device is reported once to /stat, with a PUT.
        waitFor(() -> service.received("/stat").size() == 1);
        assertEquals("PUT", service.received("/stat").get(0).method);
    }

    @Test
    public void typeNamesStartTheSdkForTheirMask() throws Exception {
        service.answer("/settings", settings("video"));
        // The type names "image" and "video" give mask=3, and settings that list only video are
        // enough to initialize that manager.
        WelviTo.initializeSDK(activity, KEY, "image", "video");
        waitFor(() -> service.received("/stat").size() == 1);
        assertTrue(service.received("/settings").get(0).query.contains("mask=3"));
        assertTrue(sdk().getVideoAdsManager().isInitialized());
    }

    @Test
    public void statusOtherThanOkFailsTheStart() throws Exception {
        // Replacing only the status value turns the same settings into a failure, which reports
        // the requested mask and builds nothing.
        start(settings("interstitial").replace("\"ok\"", "\"banned\""), WelviTo.MASK_INTERSTITIAL);
        assertEquals(WelviTo.MASK_INTERSTITIAL, initFail);
        assertEquals(-1, initSuccess);
        assertFalse(sdk().getInterstitialAdsManager().isInitialized());
    }

    @Test
    public void httpErrorAppliesCachedSettingsThenRetries() throws Exception {
        // The first, successful start leaves settings behind that the later start falls back on.
        start(settings("interstitial"), WelviTo.MASK_INTERSTITIAL);
        WelviTo.destroy();
        // An empty body with status 500 makes the next settings request fail.
        service.answer("/settings", new byte[0], 500);

        initialize(WelviTo.MASK_INTERSTITIAL);
        waitFor(() -> initFail != -1);
        // Despite the failure callback, the interstitial manager is built from the settings kept
        // from the first start.
        assertTrue(sdk().getInterstitialAdsManager().isInitialized());

        service.answer("/settings", settings("interstitial"));
        waitForRetrySuccess();
        // Three settings requests: the first start, the failed one and the retry.
        assertEquals(3, service.received("/settings").size());
    }

    @Test
    public void offlineStartRetriesAfterTenSeconds() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the start sends no settings request at all.
        connectivity.setActiveNetworkInfo(null);
        service.answer("/settings", settings("interstitial"));

        initialize(WelviTo.MASK_INTERSTITIAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.received("/settings").size());

        // Restoring the saved network info lets the retry reach the service, exactly once.
        connectivity.setActiveNetworkInfo(online);
        waitForRetrySuccess();
        assertEquals(1, service.received("/settings").size());
    }

    @Test
    public void disabledNetworkStaysOutOfItsTypesWaterfall() throws Exception {
        // Disabling RTB for interstitials removes that type's only provider, so its waterfall is
        // not built, while the image waterfall, with the same provider, is.
        WelviTo.disableAdNetwork(WelviTo.MASK_INTERSTITIAL, "RTB");
        start(settings("interstitial", "image"), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_IMAGE);
        assertFalse(sdk().getInterstitialAdsManager().isInitialized());
        assertTrue(sdk().getImageAdsManager().isInitialized());
    }

    @Test
    public void refusedConsentAndPluginGoToTheServiceAndNoStatIsSent() throws Exception {
        WelviTo.setUserConsent(false);
        // Not started yet, though the consent is kept: caching calls do nothing.
        WelviTo.startCaching();
        WelviTo.stopCaching();
        assertFalse(WelviTo.isSDKInitialized());
        WelviTo.registerPluginName(() -> "unity");
        // substring(1) drops the generated settings' leading brace, so the GDPR flag joins the
        // same JSON object.
        start("{\"isGDPR_applicable\":true," + settings("interstitial").substring(1), WelviTo.MASK_INTERSTITIAL);
        String query = service.received("/settings").get(0).query;
        assertTrue(query, query.contains("plugin=unity") && query.contains("gdpr_consent=0"));
        // Draining first makes sure a stat still in the queue cannot slip past the assertion
        // below.
        drainHttpQueue();
        assertEquals("no device stat without consent", 0, service.received("/stat").size());
    }

    @Test
    public void lifecycleCallsReachTheProviders() throws Exception {
        // One MoPub entry, so the wait below passes only once MoPub's interstitial has loaded.
        start("{\"status\":\"ok\",\"interstitial\":{\"providers\":[{\"id\":\"4\",\"name\":\"MoPub\",\"ecpm\":\"1\","
                + "\"weight\":\"1\",\"credentials\":{\"ADUNIT_ID\":\"mp-1\"}}]}}", WelviTo.MASK_INTERSTITIAL);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WelviTo.isAvailableAd("interstitial");
            }
        });
        // Pausing and destroying with the activity leaves no interstitial available.
        WelviTo.onPause(activity);
        WelviTo.onDestroy(activity);
        assertFalse(WelviTo.isAvailableAd("interstitial"));
    }
}
