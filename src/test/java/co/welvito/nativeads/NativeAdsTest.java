/*
 * Loads native ads through WelviTo.loadNativeAd from a two-provider waterfall answered by the
 * local service. Loads acts as the app's listener: it keeps each batch it is handed, notes each
 * failing provider and answers failures from a scripted list of actions. waitUntil blocks until
 * enough ads arrived or the all-failed callback fired, and tests then check batch shapes, failure
 * order and the /log click requests. The longer loadNativeAd calls pass count, primary-ad flag and
 * strict flag, in that order, as the test comments show.
 */
package co.welvito.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import co.welvito.SdkTestBase;
import co.welvito.common.AdProviderDTO;
import co.welvito.init.WelviTo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkService;
import standin.StandIn;

public class NativeAdsTest extends SdkTestBase {

    /**
     * Id 3 with ecpm 2 and a placement, then id 7 with ecpm 1 and no credentials; id 3 is the top
     * provider, asked first.
     */
    private static final String SETTINGS = "{\"status\":\"ok\",\"native\":{\"providers\":["
            + "{\"id\":\"3\",\"name\":\"Google Admob\",\"ecpm\":\"2\",\"weight\":\"1\",\"credentials\":{\"placementId\":\"ca-native\"}},"
            + "{\"id\":\"7\",\"name\":\"Applovin\",\"ecpm\":\"1\",\"weight\":\"1\"}]}}";

    /** The app's listener: keeps what it was handed and answers failures from a list. */
    private static class Loads implements WelviToNative.AdLoadListener {
        final List<List<NativeAd>> batches = new ArrayList<>();
        final List<String> failed = new ArrayList<>();
        /**
         * Failure answers, handed out in order.
         */
        final LinkedList<WelviToNative.Action> answers = new LinkedList<>();
        int allFailed;

        Loads(WelviToNative.Action... answers) {
            this.answers.addAll(Arrays.asList(answers));
        }

        @Override
        public void onLoadAd(List<NativeAd> nativeAd, String providerId) {
            // Copied, so the list as handed over is what gets checked.
            batches.add(new ArrayList<>(nativeAd));
        }

        @Override
        public WelviToNative.Action onFailLoadAd(String errorMessage, String provider) {
            failed.add(provider);
            // Polls while more than one remains, then peeks, so the last answer repeats:
            // (RETRY_SAME_PROVIDER, TRY_NEXT_PROVIDER) retries once, then always passes on. With
            // no answers, peek returns null.
            return answers.size() > 1 ? answers.poll() : answers.peek();
        }

        @Override
        public boolean onShouldSkipRTBProviders() {
            // false: RTB providers are never asked to be skipped.
            return false;
        }

        @Override
        public void onFailLoadAdAllProviders() {
            allFailed++;
        }

        int adCount() {
            int n = 0;
            for (List<NativeAd> batch : batches) {
                n += batch.size();
            }
            return n;
        }
    }

    @After
    public void testModeOff() {
        WelviTo.setTestMode(false);
    }

    private void waitUntil(final Loads loads, final int adCount) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also ends when all providers failed, so a failing load does not wait for ads
                // that never come.
                return loads.adCount() >= adCount || loads.allFailed > 0;
            }
        });
    }

    private List<SdkService.Request> clickLogs() {
        List<SdkService.Request> out = new ArrayList<>();
        for (SdkService.Request r : service.received("/log")) {
            // Only click reports, the /log requests with click=1.
            if (r.query.contains("click=1")) {
                out.add(r);
            }
        }
        return out;
    }

    @Test
    public void loadNativeAdGathersAdsFromTheWaterfallAndAViewReportsTheClick() throws Exception {
        final String[] available = new String[1];
        WelviTo.setNativeAdsAvailabilityListener(new OnNativeAdsAvailabilityListener() {
            @Override
            public void onNativeAdsAvailable() {
                available[0] = "available";
            }

            @Override
            public void onNativeAdsFailedToLoad(String error) {
                available[0] = error;
            }
        });
        start(SETTINGS, WelviTo.MASK_NATIVE);
        // Already told when start returns: the check follows with no wait.
        assertEquals("available", available[0]);
        assertTrue(WelviTo.isAvailableAd("native"));

        Loads loads = new Loads();
        WelviTo.loadNativeAd(activity, 2, false, true, loads);
        waitUntil(loads, 2);

        // Strict count: one batch of two, the first from id 3 and the second from id 7.
        assertEquals(1, loads.batches.size());
        List<NativeAd> ads = loads.batches.get(0);
        assertEquals("AdMob ad", ads.get(0).getTitle());
        assertEquals("Ad unit ca-native", ads.get(0).getDescriptionText());
        assertEquals("AppLovin stand-in ad", ads.get(1).getTitle());
        assertEquals(4.5f, ads.get(1).getStarRaiting(), 0);

        NativeAdView view = new NativeAdView(activity);
        view.setNativeAd(ads.get(0));
        assertEquals("AdMob ad", ((TextView) view.getTitleView()).getText().toString());
        assertEquals("Open", ((TextView) view.getCtaTextView()).getText().toString());
        // The bound view reports its click as a /log request with click=1 and the ad's provider
        // id, 3.
        view.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clickLogs().size() == 1;
            }
        });
        assertTrue(clickLogs().get(0).query.contains("provider_id=3"));
    }

    @Test
    public void availabilityListenerHearsWhenTheSettingsFail() throws Exception {
        final String[] failed = new String[1];
        WelviTo.setNativeAdsAvailabilityListener(new OnNativeAdsAvailabilityListener() {
            @Override
            public void onNativeAdsAvailable() {
                failed[0] = "available";
            }

            @Override
            public void onNativeAdsFailedToLoad(String error) {
                failed[0] = error;
            }
        });
        start("{\"status\":\"banned\"}", WelviTo.MASK_NATIVE);
        // Any non-null error other than "available" passes; the message itself is not checked.
        assertTrue(failed[0] != null && !failed[0].equals("available"));
        assertFalse(WelviTo.isAvailableAd("native"));
    }

    @Test
    public void countStrictCountAndPrimaryAdDecideHowAdsAreGathered() throws Exception {
        start(SETTINGS, WelviTo.MASK_NATIVE);

        // Strict: one list of all three (AdMob gives one, AppLovin is asked for the other two).
        Loads strict = new Loads();
        WelviTo.loadNativeAd(activity, 3, false, true, strict);
        waitUntil(strict, 3);
        assertEquals(1, strict.batches.size());
        assertEquals(3, strict.batches.get(0).size());

        // Not strict: each provider's batch as it comes.
        Loads batches = new Loads();
        WelviTo.loadNativeAd(activity, 3, false, false, batches);
        waitUntil(batches, 3);
        // Two batches as the providers answer: 1 ad from id 3, then 2 from id 7, 3 in all.
        assertEquals(2, batches.batches.size());
        assertEquals(1, batches.batches.get(0).size());
        assertEquals(2, batches.batches.get(1).size());

        // Primary ad: every step starts again at the top provider.
        Loads primary = new Loads();
        WelviTo.loadNativeAd(activity, 2, true, true, primary);
        waitUntil(primary, 2);
        // Both ads carry id 3's title.
        assertEquals("AdMob ad", primary.batches.get(0).get(0).getTitle());
        assertEquals("AdMob ad", primary.batches.get(0).get(1).getTitle());
    }

    @Test
    public void aFailureIsRetriedOrPassedToTheNextProviderAsTheAppAnswers() throws Exception {
        start(SETTINGS, WelviTo.MASK_NATIVE);
        // Settings are fetched first; only loads after this point fail for id 3.
        StandIn.failLoads("admob", true);

        Loads loads = new Loads(WelviToNative.Action.RETRY_SAME_PROVIDER, WelviToNative.Action.TRY_NEXT_PROVIDER);
        WelviTo.loadNativeAd(activity, loads);
        waitUntil(loads, 1);
        // Id 3 fails twice, first try and retry, then the second answer passes on and id 7 serves
        // the ad.
        assertEquals(Arrays.asList("Google Admob", "Google Admob"), loads.failed);
        assertEquals("AppLovin stand-in ad", loads.batches.get(0).get(0).getTitle());
    }

    @Test
    public void allProvidersFailingEndsAfterOnePassForOneAdAndAfterTheAttemptsForMore() throws Exception {
        start(SETTINGS, WelviTo.MASK_NATIVE);
        StandIn.failLoads("admob", true);
        StandIn.failLoads("applovin", true);

        Loads one = new Loads(WelviToNative.Action.TRY_NEXT_PROVIDER);
        WelviTo.loadNativeAd(activity, one);
        waitUntil(one, 1);
        // One ad: a single pass, each provider failing once, then all-failed once.
        assertEquals(Arrays.asList("Google Admob", "Applovin"), one.failed);
        assertEquals(1, one.allFailed);

        Loads two = new Loads(WelviToNative.Action.TRY_NEXT_PROVIDER);
        WelviTo.loadNativeAd(activity, 2, false, true, two);
        waitUntil(two, 2);
        // Two ads: the load goes on for its attempts, giving 2 × MAX_ATTEMPT_COUNT failures, yet
        // reports all-failed once and hands over no batch.
        assertEquals(2 * WelviToNative.MAX_ATTEMPT_COUNT, two.failed.size());
        assertEquals(1, two.allFailed);
        assertTrue(two.batches.isEmpty());
    }

    /** A network that answers every request with an empty list. */
    public static class EmptyAnswers extends NativeAdProvider {
        public EmptyAnswers(Context context, Integer id, AdProviderDTO provider, NativeAdsManager manager,
                            OnAdLoadListener listener) {
            super(context, id, provider, manager, listener);
        }

        @Override
        public void loadAd(int count) {
            // Reports success with an empty list whatever count is asked.
            adLoadSuccess(new ArrayList<NativeAd>());
        }
    }

    @Test
    public void anEmptyAnswerCountsAsAFailedLoad() throws Exception {
        start(SETTINGS, WelviTo.MASK_NATIVE);
        // Reads the private static instance, then the manager's providerMap, keyed by provider
        // name with a class name as value, and points id 3's name at EmptyAnswers.
        WelviTo sdk = ReflectionHelpers.getStaticField(WelviTo.class, "welvitoInstance");
        ReflectionHelpers.<Map<String, String>>getField(sdk.getWelviToContext().getNativeAdsManager(), "providerMap")
                .put("Google Admob", EmptyAnswers.class.getName());

        Loads loads = new Loads(WelviToNative.Action.TRY_NEXT_PROVIDER);
        // Primary-ad mode sends every step back to the top provider, now always answering empty.
        WelviTo.loadNativeAd(activity, 2, true, true, loads);
        // One task at a time, with an end: asking the same network again and again never idles.
        for (int i = 0; i < 1000 && loads.adCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The empty answer counts once as id 3's failure, and the first batch's second ad comes
        // from id 7.
        assertEquals(Collections.singletonList("Google Admob"), loads.failed);
        assertEquals("AppLovin stand-in ad", loads.batches.get(0).get(1).getTitle());
    }

    @Test
    public void anAnswerOfNoneStopsTheLoad() throws Exception {
        start(SETTINGS, WelviTo.MASK_NATIVE);
        StandIn.failLoads("admob", true);

        // NONE ends the load at the first failure.
        Loads loads = new Loads(WelviToNative.Action.NONE);
        WelviTo.loadNativeAd(activity, loads);
        // idleFor runs queued and delayed tasks up to 1 s ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, loads.failed.size());
        assertTrue(loads.batches.isEmpty());
        // A load stopped by NONE is not reported as all providers failing.
        assertEquals(0, loads.allFailed);
    }

    @Test
    public void testModeHandsOverTestAdsAtOnce() throws Exception {
        start(SETTINGS, WelviTo.MASK_NATIVE);
        WelviTo.setTestMode(true);

        Loads strict = new Loads();
        WelviTo.loadNativeAd(activity, 2, false, true, strict);
        // Checked with no wait: test mode hands over the batch during the call.
        assertEquals(1, strict.batches.size());
        assertEquals(2, strict.batches.get(0).size());
        assertTrue(strict.batches.get(0).get(0) instanceof TestNativeAd);

        Loads batches = new Loads();
        WelviTo.loadNativeAd(activity, 2, false, false, batches);
        // Not strict: the test ads come as two separate batches.
        assertEquals(2, batches.batches.size());
    }
}
