/*
 * Exercises the real-time-bidding ad path end to end under Robolectric: each test sets the service
 * field's canned /ad reply, starts the SDK with settings for one ad type, then drives display
 * through the shown activity or view. Most tests register the InterstitialListener from listen()
 * and poll events with waitForEvent. Display tests catch the AdActivity intent with
 * startedAdActivity and build it so its views can be inspected. The /ad request's query is read
 * back to check what the SDK sent, and the VAST builder feeds both the video tests and the parser
 * test.
 */
package co.welvito.ads.rtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import co.welvito.SdkTestBase;
import co.welvito.adbanner.AdSize;
import co.welvito.adbanner.BannerAdContainer;
import co.welvito.init.WelviTo;
import co.welvito.interstitialads.InterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Relies on SdkTestBase for service, activity, start, waitFor, KEY and newThreads; events is an
 * instance field, so JUnit's fresh instance per test keeps entries from leaking between tests.
 */
public class RtbAdsTest extends SdkTestBase {

    /** What the app's InterstitialListener heard, one "event:type:provider" entry per call. */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a settings reply with one ad type whose providers array is the given JSON list and
     * whose currency is coins, amount "5"; e.g. settings("reward", RTB) yields
     * {"status":"ok","reward":{"providers":[RTB],...}}, which is why the rewarded test waits for
     * "reward:RTB:coins:5".
     */
    private static String settings(String type, String providers) {
        return "{\"status\":\"ok\",\"" + type + "\":{\"providers\":[" + providers + "],"
                + "\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}}}";
    }

    /**
     * The single RTB provider: its name is the provider part of listener entries, and its options
     * a=1 are expected appended to the /ad query as "&a=1".
     */
    private static final String RTB = "{\"id\":\"1\",\"name\":\"RTB\",\"ecpm\":\"2\",\"weight\":\"1\",\"credentials\":{\"options\":\"a=1\"}}";

    /** An inline VAST ad; its second Tracking has no event attribute, which no event matches. */
    private static String vast(String trackingHost) {
        // trackingHost points the impression and tracking URLs at the test service so hits on
        // /complete can be counted; the media URL and field values here are the ones the parser
        // and video tests assert.
        return "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>sys</AdSystem><AdTitle>t</AdTitle>"
                + "<Impression>http://" + trackingHost + "/imp</Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:15</Duration><VideoClicks><ClickThrough>http://click</ClickThrough></VideoClicks>"
                + "<TrackingEvents><Tracking event=\"complete\">http://" + trackingHost + "/complete</Tracking>"
                + "<Tracking>http://" + trackingHost + "/none</Tracking></TrackingEvents>"
                + "<MediaFiles><MediaFile width=\"640\" height=\"360\" type=\"video/mp4\" bitrate=\"500\">http://media/v.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives><Extensions><Extension type=\"x\">y</Extension></Extensions></InLine></Ad></VAST>";
    }

    /**
     * Builds an /ad reply with provider_id 7, the format and one payload key; JSONObject.quote
     * escapes the quotes inside HTML or VAST so the reply stays valid JSON. The 7 is what
     * onAdLoadSuccess reports as "loaded:7".
     */
    private static String ad(String format, String key, String value) {
        return "{\"status\":\"ok\",\"ad\":{\"provider_id\":7,\"format\":\"" + format + "\",\"" + key + "\":"
                + JSONObject.quote(value) + "}}";
    }

    /**
     * Registers a global listener that records only started, closed and reward calls; the other
     * callbacks record nothing, so no test can wait on them.
     */
    private void listen() {
        WelviTo.setInterstitialListener(new InterstitialListener() {
            public void onFirstInterstitialLoad(String adType, String provider) {
            }

            public void onInterstitialStarted(String adType, String provider) {
                events.add("started:" + adType + ":" + provider);
            }

            public void onInterstitialClicked(String adType, String provider) {
            }

            public void onInterstitialClosed(String adType, String provider) {
                events.add("closed:" + adType + ":" + provider);
            }

            public void onInterstitialFailLoad(String adType, String error) {
            }

            public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
                events.add("reward:" + provider + ":" + currencyName + ":" + currencyValue);
            }

            public boolean onInterstitialFailedToShow(String adType) {
                return false;
            }
        });
    }

    /**
     * Polls through waitFor until events holds this exact entry, so the string must match the
     * "event:type:provider" format built in listen().
     */
    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /** The AdActivity the SDK asked to start, built as the system would. */
    private ActivityController<AdActivity> startedAdActivity() throws Exception {
        // peekNextStartedActivity leaves the intent queued, so polling here does not consume it
        // before it is built below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && AdActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        // getNextStartedActivity removes the intent from the queue, so a later peek sees only
        // newer starts, which the null checks after a failed show and after a waterfall skip rely
        // on; setup() runs the activity through create, start and resume so its views exist.
        return Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void rtbInterstitialIsShownFullScreenAndClosed() throws Exception {
        service.answer("/ad", ad("interstitial", "html", "<b style=\"color:#f00\">50% off</b>"));
        // Targeting set before start must show up in the query as lat=55.5&lon=37.25.
        WelviTo.setTargetingParam("latitude", "55.5");
        WelviTo.setTargetingParam("longitude", "37.25");
        start(settings("interstitial", RTB), WelviTo.MASK_INTERSTITIAL);
        listen();

        WelviTo.showInterstitialAd("interstitial");
        ActivityController<AdActivity> controller = startedAdActivity();
        waitForEvent("started:interstitial:RTB");

        String query = service.received("/ad").get(0).query;
        // The request must carry mask=4, the 320x480 size and the RTB options joined with "&".
        assertTrue(query, query.contains("mask=4") && query.contains("w=320&h=480") && query.contains("&a=1"));
        assertTrue(query, query.contains("lat=55.5&lon=37.25"));
        ViewGroup layout = (ViewGroup) controller.get().findViewById(android.R.id.content);
        // The ad view sits two levels down: the content frame, then a wrapper layout, then the
        // HtmlAdView as its first child.
        HtmlAdView view = (HtmlAdView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        // The WebView gets the whole markup, "#" and "%" included.
        ShadowWebView.LoadData data = shadowOf(view).getLastLoadData();
        // Decoding the base64 payload must give the fragment wrapped in an html page with an empty
        // head and the markup as body.
        assertEquals("base64", data.encoding);
        assertEquals("<html><head></head><body><b style=\"color:#f00\">50% off</b></body></html>",
                new String(Base64.getDecoder().decode(data.data), "UTF-8"));

        // Back closes the ad: the listener must hear closed and the activity must be finishing.
        controller.get().onBackPressed();
        waitForEvent("closed:interstitial:RTB");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anAppShowsAnRtbInterstitialOfItsOwn() throws Exception {
        // This ad is built by the app with KEY and its own options "a=1" and loaded without
        // calling start().
        service.answer("/ad", ad("interstitial", "html", "<b>ad</b>"));
        InterstitialAd ad = new InterstitialAd(activity, KEY, "a=1");
        ad.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            public void onAdLoadSuccess(int providerId) {
                events.add("loaded:" + providerId);
            }

            public void onAdLoadFailure(String error) {
                events.add("failed");
            }

            public void onAdShow() {
                events.add("shown");
            }

            public void onAdShowFailed() {
                events.add("show failed");
            }

            public void onAdClick() {
            }

            public void onAdClose() {
                events.add("closed");
            }

            public void onAdRewardComplete() {
            }
        });
        ad.load();
        // "loaded:7" comes from provider_id 7 in the ad() reply.
        waitForEvent("loaded:7");
        assertTrue(ad.isReadyToShow());

        ad.show();
        ActivityController<AdActivity> controller = startedAdActivity();
        waitForEvent("shown");
        controller.get().onBackPressed();
        waitForEvent("closed");

        // The next ad has no markup to show: the load fails and nothing is left to show.
        service.answer("/ad", ad("image", "click_url", "http://click"));
        ad.load();
        waitForEvent("failed");
        assertFalse(ad.isReadyToShow());
        ad.show();
        // No wait here: onAdShowFailed must have run before show() returned, and the null peek
        // holds only because startedAdActivity consumed the earlier intent.
        assertTrue(events.contains("show failed"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void rewardedVastAdReportsTheRewardWhenTheVideoCompletes() throws Exception {
        // The VAST points its tracking at the test service so the completion ping can be counted.
        service.answer("/ad", ad("video", "vast", vast(service.host())));
        start(settings("reward", RTB), WelviTo.MASK_REWARDED);
        listen();

        WelviTo.showInterstitialAd("reward");
        ActivityController<AdActivity> controller = startedAdActivity();
        // mask=8 is expected for the rewarded request.
        assertTrue(service.received("/ad").get(0).query.contains("mask=8"));
        ViewGroup layout = (ViewGroup) controller.get().findViewById(android.R.id.content);
        VideoAdView videoAdView = (VideoAdView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        VideoView videoView = (VideoView) videoAdView.getChildAt(0);
        // Idling the main looper runs queued work so the video URI is set before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://media/v.mp4", shadowOf(videoView).getVideoURIString());
        // No reward may be reported before the video completes; events is printed if this fails.
        assertFalse(events.toString(), events.contains("reward:RTB:coins:5"));

        // The completion listener is called directly, with null for the player, as the video view
        // would at the end of playback.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        waitForEvent("reward:RTB:coins:5");
        // Completion must produce the reward and exactly one hit on the "complete" tracking URL.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.received("/complete").size() == 1;
            }
        });
        controller.get().onBackPressed();
        waitForEvent("closed:reward:RTB");
    }

    @Test
    public void videoAdIsShownOnceAcrossAPauseAndItsCountdownEndsWithTheAd() throws Exception {
        service.answer("/ad", ad("video", "vast", vast(service.host())));
        start(settings("video", RTB), WelviTo.MASK_VIDEO);
        listen();

        WelviTo.showInterstitialAd("video");
        ActivityController<AdActivity> controller = startedAdActivity();
        ViewGroup layout = (ViewGroup) controller.get().findViewById(android.R.id.content);
        VideoAdView videoAdView = (VideoAdView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        VideoView videoView = (VideoView) videoAdView.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Threads alive before preparing are recorded so the countdown timer thread the ad starts
        // can be picked out by name afterwards.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        // Back from the background, the video view prepares its player again.
        controller.pause().resume();
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        waitForEvent("started:video:RTB");
        shadowOf(Looper.getMainLooper()).idle();
        // Two prepares must still yield a single started event.
        assertEquals(1, Collections.frequency(events, "started:video:RTB"));
        // java.util.Timer names its threads "Timer-" plus a number; exactly one new one means the
        // second prepare did not start a second countdown.
        List<Thread> timers = newThreads(before, "Timer-");
        assertEquals(1, timers.size());

        // A tap lets the user close the ad before the video ends.
        videoAdView.performClick();
        controller.get().onBackPressed();
        waitForEvent("closed:video:RTB");
        // After the activity is destroyed the countdown thread must end; join waits at most one
        // second before the check.
        controller.pause().stop().destroy();
        timers.get(0).join(1000);
        assertFalse(timers.get(0).isAlive());
    }

    @Test
    public void rtbBannerShowsTheHtmlAdInTheContainer() throws Exception {
        service.answer("/ad", ad("banner", "html", "<b>banner</b>"));
        start(settings("banner", RTB), WelviTo.MASK_BANNER);

        final BannerAdContainer container = new BannerAdContainer(activity);
        container.setSize(AdSize.BANNER_300x250);
        // The container gets full width and 600 pixels of height, room for the 300x250 size set
        // above.
        activity.setContentView(container, new LinearLayout.LayoutParams(-1, 600));
        // The banner is ready when the container holds one BannerAdView and that view holds one
        // child, the HTML ad view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return container.getChildCount() == 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() == 1;
            }
        });

        BannerAdView banner = (BannerAdView) container.getChildAt(0);
        assertTrue(banner.getChildAt(0) instanceof HtmlAdView);
        String query = service.received("/ad").get(0).query;
        // mask=32 and the container's 300x250 size are expected in the query.
        assertTrue(query, query.contains("mask=32") && query.contains("w=300&h=250"));
        container.pause();
        container.destroy();
    }

    @Test
    public void audioAdLoadsAndStarts() throws Exception {
        // The app's own mutable package info is edited so the SDK's permission check sees the
        // extra permission.
        PackageInfo own = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The app holds RECORD_AUDIO besides the manifest's permissions.
        List<String> permissions = new ArrayList<>(Arrays.asList(own.requestedPermissions));
        permissions.add("android.permission.RECORD_AUDIO");
        own.requestedPermissions = permissions.toArray(new String[0]);
        // The flags array must be as long as the permission list, and every entry is marked
        // granted.
        own.requestedPermissionsFlags = new int[permissions.size()];
        Arrays.fill(own.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        // The audio provider's credentials are slotId and region.
        start(settings("audio", "{\"id\":\"3\",\"name\":\"Instreamatic\",\"ecpm\":\"1\",\"weight\":\"1\","
                + "\"credentials\":{\"slotId\":\"12\",\"region\":\"1\"}}"), WelviTo.MASK_AUDIO);

        AudioAd audioAd = WelviTo.createAudioAd();
        assertTrue(audioAd.load());
        // Idling the main looper runs queued work between load and play; one more task after play
        // must leave the ad playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audioAd.play());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(audioAd.isPlaying());
    }

    @Test
    public void vastParserReadsTheInLineAdAndRejectsTheRest() {
        // The builder's VAST with host "h" must map to these fields; only the first Tracking, the
        // one with event="complete", is checked.
        VASTAd ad = new VASTParser().parse(vast("h"));
        assertEquals("sys", ad.adSystem);
        assertEquals("http://h/imp", ad.impressions.get(0));
        assertEquals("00:00:15", ad.creative.duration);
        assertEquals("http://click", ad.creative.videoClicks.get(0));
        VASTAd.MediaFile media = ad.creative.mediaFiles.get(0);
        assertEquals(640, media.width);
        assertEquals(360, media.height);
        assertEquals("http://media/v.mp4", media.url);
        assertEquals("complete", ad.creative.trackingEvents.get(0).event);
        assertEquals("http://h/complete", ad.creative.trackingEvents.get(0).value);
        assertEquals("y", ad.extensions.get("x"));

        // A missing bitrate still parses, a non-numeric width rejects the whole ad, and a
        // Wrapper-only ad or broken XML both give null.
        assertEquals("http://media/v.mp4", new VASTParser().parse(vast("h").replace(" bitrate=\"500\"", "")).creative.mediaFiles.get(0).url);
        assertNull(new VASTParser().parse(vast("h").replace("width=\"640\"", "width=\"auto\"")));
        assertNull(new VASTParser().parse("<VAST><Ad><Wrapper><VASTAdTagURI>http://x</VASTAdTagURI></Wrapper></Ad></VAST>"));
        assertNull(new VASTParser().parse("<VAST><Ad></VAST>"));
    }

    @Test
    public void anRtbAdThatCannotBeShownMovesTheWaterfallOn() throws Exception {
        // The RTB reply is an image with only a click URL; the settings list RTB first, then a
        // second provider.
        service.answer("/ad", ad("image", "click_url", "http://click"));
        start(settings("image", RTB + ",{\"id\":\"2\",\"name\":\"Google Admob\",\"ecpm\":\"1\",\"weight\":\"1\","
                + "\"credentials\":{\"placementId\":\"unit-1\"}}"), WelviTo.MASK_IMAGE);
        listen();

        WelviTo.showInterstitialAd("image");
        // The second provider must start the ad after a single /ad request, and no AdActivity may
        // be started.
        waitForEvent("started:image:Google Admob");
        assertEquals(1, service.received("/ad").size());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
