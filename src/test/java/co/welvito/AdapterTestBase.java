package co.welvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import co.welvito.interstitialads.WelviToListenerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;



/**
 * The host's side for the mediation adapters' tests: the events its listeners heard, and AdMob
 * alone in each waterfall the service hands out.
 */
public abstract class AdapterTestBase extends SdkTestBase {
    /**
     * AdMob with id 3 and placement "ca-unit", plus the currency the reward checks expect.
     */
    private static final String ADMOB = "{\"providers\":[{\"id\":\"3\",\"name\":\"Google Admob\",\"ecpm\":\"1\","
            + "\"weight\":\"1\",\"credentials\":{\"placementId\":\"ca-unit\"}}],"
            + "\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}}";

    protected final List<String> events = new ArrayList<>();

    /** Settings as the service answers them for the given ad types: AdMob alone in each waterfall. */
    protected void serveSettings(String... types) {
        StringBuilder json = new StringBuilder("{\"status\":\"ok\"");
        for (String type : types) {
            json.append(",\"").append(type).append("\":").append(ADMOB);
        }
        service.answer("/settings", json.append("}").toString());
    }

    /**
     * Waits for at least count events, not exactly count.
     */
    protected void waitForEvents(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= count;
            }
        });
    }

    /** Whether the host heard {@code event}. */
    protected boolean heard(String event) {
        return events.contains(event);
    }

    /** Runs the main looper one task at a time until {@code event} was heard. */
    protected void stepUntil(String event) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!heard(event)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // While idle, it sleeps so background work can post; otherwise it runs a single task,
            // so the wait stops right after the event and before later tasks run.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** The SDK was started with the app id as its key and with the modules' mask. */
    protected void assertStartedWith(int mask) {
        // Only the first /settings request is checked.
        String query = service.received("/settings").get(0).query;
        // Basic auth of clientId:clientSecret equals base64 of the whole key only when the key has
        // exactly one colon.
        assertEquals("Basic " + Base64.encodeToString(KEY.getBytes(), Base64.NO_WRAP),
                service.received("/settings").get(0).authorization);
        // A substring check: mask=1 would also match a query holding mask=16.
        assertTrue(query, query.contains("mask=" + mask));
    }

    /** The SDK reports a click on the ad being shown (the network stand-ins show nothing to click). */
    protected static void sdkReportsClick(String adType) {
        // Calls the adapter's singleton directly, as if the SDK had reported a click with AdMob as
        // the provider.
        WelviToListenerAdapter.getInstance(WelviToListenerAdapter.class).onInterstitialClicked(adType, "Google Admob");
    }
}
