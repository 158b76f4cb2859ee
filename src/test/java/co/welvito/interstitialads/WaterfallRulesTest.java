/*
 * Checks how interstitial waterfalls pick a provider, seen only through WelviTo calls, event lines
 * and /log requests. show() starts one show, finds the provider whose "started" line appeared,
 * waits for its close and returns the name, or null when none started.
 */
package co.welvito.interstitialads;

import static co.welvito.interstitialads.InterstitialAdsTest.ADCOLONY;
import static co.welvito.interstitialads.InterstitialAdsTest.ADMOB;
import static co.welvito.interstitialads.InterstitialAdsTest.idle;
import static co.welvito.interstitialads.InterstitialAdsTest.provider;
import static co.welvito.interstitialads.InterstitialAdsTest.settings;
import static co.welvito.interstitialads.InterstitialAdsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.welvito.SdkTestBase;
import co.welvito.init.WelviTo;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import standin.StandIn;

/** The rules InterstitialAdsManager walks a waterfall by, driven through WelviTo. */
public class WaterfallRulesTest extends SdkTestBase {
    /**
     * Third provider entry, id 3, used by the RTB and zone tests.
     */
    private static final String SMAATO = provider("3", "Smaato", "{\"publisherId\":\"100\",\"spaceId\":\"200\"}", "");
    private final InterstitialAdsTest.Events events = new InterstitialAdsTest.Events();

    @Before
    public void setUpListener() {
        WelviTo.setInterstitialListener(events);
    }

    /** Shows an interstitial, waits for its close and returns who started it. */
    private String show() throws Exception {
        // Index before this show, so only its own lines are searched.
        int from = events.all.size();
        WelviTo.showInterstitialAd();
        // Lets the show's callbacks run before the new lines are read.
        idle();
        for (String e : events.all.subList(from, events.all.size())) {
            if (e.startsWith("started ")) {
                events.await(e.replace("started", "closed"));
                idle();
                // Strips the fixed prefix: "started interstitial X" gives X, so only interstitial
                // shows parse this way.
                return e.substring("started interstitial ".length());
            }
        }
        return null;
    }

    @Test
    public void providersAreTriedInPriorityOrder() throws Exception {
        // With equal ecpm and weight, list order is the only difference, and the first-listed
        // provider is the one awaited.
        start(settings(type("interstitial", ADCOLONY, ADMOB)), WelviTo.MASK_INTERSTITIAL);
        events.await("first interstitial AdColony");
        idle();

        // AdColony's ad shows once; the next show passes it by for the next provider.
        assertEquals("AdColony", show());
        assertEquals("Google Admob", show());
    }

    @Test
    public void showLimitsHoldUntilAPassFindsNothingThenArePassedOver() throws Exception {
        String limited = provider("2", "Google Admob", "{\"placementId\":\"unit-1\"}", "{\"max_shows\":1,\"inactive_timeout\":3600}");
        start(settings(type("interstitial", limited, ADCOLONY)), WelviTo.MASK_INTERSTITIAL);
        events.await("first interstitial Google Admob");
        idle();

        // Show 1 uses the limited provider; show 2 passes it, at max_shows 1, for the second; show
        // 3 is back to the limited one.
        assertEquals("Google Admob", show());
        assertEquals("AdColony", show());
        assertEquals("Google Admob", show());
    }

    @Test
    public void reservedProviderIsShownOnlyWhenTheListenerAsksForIt() throws Exception {
        // Every load of the only provider fails, so a normal pass finds nothing to show.
        StandIn.failLoads("admob", true);
        start(settings(type("interstitial", ADMOB)), WelviTo.MASK_INTERSTITIAL);
        idle();

        // With tryReserved false the show fails and only failedToShow is reported.
        assertEquals(null, show());
        assertEquals(Arrays.asList("failedToShow interstitial"), events.all);
        events.tryReserved = true;
        // Answering true to onInterstitialFailedToShow gets the same provider shown.
        assertEquals("Google Admob", show());
    }

    @Test
    public void eachTypeShowsOnlyItsOwnProviders() throws Exception {
        start(settings(type("interstitial", ADMOB), type("image", ADCOLONY)), WelviTo.MASK_INTERSTITIAL | WelviTo.MASK_IMAGE);
        events.await("first image AdColony");
        events.await("first interstitial Google Admob");

        // No provider serves video, so it is unavailable and its show ends in failedToShow video.
        assertFalse(WelviTo.isAvailableAd("video"));
        WelviTo.showInterstitialAd("video");
        idle();
        assertEquals("failedToShow video", events.all.get(events.all.size() - 1));

        WelviTo.showInterstitialAd("image");
        events.await("closed image AdColony");
        assertTrue(events.all.contains("started image AdColony"));
        // The image show left the interstitial provider untouched.
        assertFalse(events.all.contains("started interstitial Google Admob"));
    }

    @Test
    public void aWaterfallWithAnRtbProviderAmongOthersIsNotTakenForAnRtbOnlyOne() throws Exception {
        // The first provider fails, so only the id-3 entry after it could fill.
        StandIn.failLoads("admob", true);
        start(settings(type("interstitial", ADMOB, SMAATO)), WelviTo.MASK_INTERSTITIAL);
        idle();
        // The re-check walks the waterfall once more; still nothing is ready to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(WelviTo.isAvailableAd("interstitial"));
    }

    @Test
    public void anRtbShowIsLoggedForTheZoneAsked() throws Exception {
        // Replacing the entry's closing "}}" adds a zones map after the credentials, mapping zone
        // "level1" to "300".
        start(settings(type("interstitial", SMAATO.replace("}}", "},\"zones\":{\"level1\":\"300\"}}"))), WelviTo.MASK_INTERSTITIAL);
        idle();
        WelviTo.showInterstitialAdForZone("level1");
        events.await("closed interstitial Smaato");
        // The show's /log request must report success and name the zone.
        waitFor(() -> service.received("/log").stream().anyMatch(r -> r.query.contains("success=1") && r.query.contains("zone=level1")));
    }

    @Test
    public void availabilityFollowsTheZoneAd() throws Exception {
        // Written out in full to carry zones, mapping level1 to its own zone value beside the
        // default zoneId.
        String zoned = "{\"id\":\"1\",\"name\":\"AdColony\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":{\"appId\":\"app-1\",\"zoneId\":\"zone-1\"},\"zones\":{\"level1\":\"zone-9\"}}";
        start(settings(type("interstitial", zoned)), WelviTo.MASK_INTERSTITIAL);
        events.await("first interstitial AdColony");
        idle();
        assertTrue(WelviTo.isAvailableAd("interstitial", "level1"));

        WelviTo.showInterstitialAdForZone("level1");
        events.await("closed interstitial AdColony");
        // Showing the zone's ad uses it up for level1 only; the type's default ad stays available.
        assertFalse(WelviTo.isAvailableAd("interstitial", "level1"));
        assertTrue(WelviTo.isAvailableAd("interstitial"));
    }
}
