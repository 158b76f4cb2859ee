package co.welvito.adbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import co.welvito.SdkTestBase;
import co.welvito.init.WelviTo;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.google.android.gms.ads.AdView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

public class BannerTest extends SdkTestBase {

    private static final String ADMOB = "{\"id\":\"2\",\"name\":\"Google Admob\",\"ecpm\":\"3\",\"weight\":\"1\",\"credentials\":{\"placementId\":\"unit-1\"}}";
    private static final String APPLOVIN = "{\"id\":\"3\",\"name\":\"Applovin\",\"ecpm\":\"2\",\"weight\":\"1\"}";
    private static final String MOPUB = "{\"id\":\"4\",\"name\":\"MoPub\",\"ecpm\":\"4\",\"weight\":\"1\",\"credentials\":{\"ADUNIT_ID\":\"mp-1\"}}";
    private static final String RTB = "{\"id\":\"1\",\"name\":\"RTB\",\"ecpm\":\"5\",\"weight\":\"1\",\"credentials\":{\"options\":\"\"}}";

    /** What each container's BannerListener heard, in order. */
    private final List<String> events = new ArrayList<>();
    private final List<BannerAdContainer> containers = new ArrayList<>();

    @After
    public void stopBanners() {
        // Pausing cancels the 5 s timeout check, which would otherwise fire in a later test.
        for (BannerAdContainer container : containers) {
            container.pause();
            container.destroy();
        }
    }

    private static String settings(String providers) {
        return "{\"status\":\"ok\",\"banner\":{\"providers\":[" + providers + "]}}";
    }

    private BannerAdContainer container(AdSize size, final String name) {
        BannerAdContainer container = new BannerAdContainer(activity);
        container.setSize(size);
        container.setBannerListener(new BannerListener() {
            public void onBannerLoad() {
                events.add(name + ":load");
            }

            public void onBannerFailedToLoad() {
                events.add(name + ":failed");
            }

            public void onBannerClicked() {
                events.add(name + ":clicked");
            }
        });
        containers.add(container);
        return container;
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    @Test
    public void containerShowsTheWaterfallBannerAndTellsTheListener() throws Exception {
        start(settings(ADMOB), WelviTo.MASK_BANNER);
        BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
        activity.setContentView(container, new LinearLayout.LayoutParams(-1, 100));
        waitForEvent("a:load");

        AdView adView = (AdView) container.getChildAt(0);
        assertEquals("unit-1", adView.getAdUnitId());
        assertEquals(com.google.android.gms.ads.AdSize.BANNER, adView.getAdSize());
        assertTrue(WelviTo.isAvailableAd("banner"));

        adView.performClick();
        waitForEvent("a:clicked");
        shadowOf(Looper.getMainLooper()).idle();
        container.destroy();
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("a:clicked"));
    }

    private int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void testModeShowsTheTestBanner() throws Exception {
        WelviTo.setTestMode(true);
        try {
            start(settings(ADMOB), WelviTo.MASK_BANNER);
            final BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
            activity.setContentView(container, new LinearLayout.LayoutParams(-1, 100));
            waitForEvent("a:load");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return container.getChildCount() == 1;
                }
            });
            String text = ((android.widget.TextView) container.getChildAt(0)).getText().toString();
            assertTrue(text, text.contains("test banner") && text.contains("waterfall initialized: true"));
        } finally {
            WelviTo.setTestMode(false);
        }
    }

    @Test
    public void unsupportedSizesAndFailedLoadsGiveWayToTheNextProvider() throws Exception {
        StandIn.failLoads("admob", true);
        start(settings(MOPUB + "," + ADMOB + "," + APPLOVIN), WelviTo.MASK_BANNER);
        BannerAdContainer container = container(AdSize.BANNER_300x250, "a");
        activity.setContentView(container, new LinearLayout.LayoutParams(-1, 500));
        waitForEvent("a:load");

        assertEquals(AppLovinAdSize.MREC, ((AppLovinAdView) container.getChildAt(0)).getSize());
        assertEquals("[a:load]", events.toString());
    }

    @Test
    public void aPassWithoutAnyBannerTellsTheListener() throws Exception {
        StandIn.failLoads("admob", true);
        StandIn.failLoads("applovin", true);
        start(settings(ADMOB + "," + APPLOVIN), WelviTo.MASK_BANNER);
        BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
        activity.setContentView(container, new LinearLayout.LayoutParams(-1, 100));
        waitForEvent("a:failed");

        assertEquals(0, container.getChildCount());
        assertFalse(WelviTo.isAvailableAd("banner"));
    }

    @Test
    public void aProviderSilentFor5SecondsGivesWayToTheNext() throws Exception {
        start(settings(RTB + "," + ADMOB), WelviTo.MASK_BANNER);
        // From now on the SDK's service takes the RTB request and never answers.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString("welvito.sdk.host", "127.0.0.1:" + silent.getLocalPort());
            BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
            activity.setContentView(container, new LinearLayout.LayoutParams(-1, 100));
            waitForEvent("a:load");

            assertTrue(container.getChildAt(0) instanceof AdView);
        } finally {
            silent.close();
        }
    }

    @Test
    public void containersAttachedBeforeTheStartGetTheirBannerOnceTheListIsBuilt() throws Exception {
        BannerAdContainer early = container(AdSize.BANNER_320x50, "early");
        BannerAdContainer gone = container(AdSize.BANNER_320x50, "gone");
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(early, new LinearLayout.LayoutParams(-1, 100));
        layout.addView(gone, new LinearLayout.LayoutParams(-1, 100));
        activity.setContentView(layout);
        gone.destroy();

        start(settings(ADMOB), WelviTo.MASK_BANNER);
        waitForEvent("early:load");
        assertTrue(early.getChildAt(0) instanceof AdView);
        assertEquals(0, gone.getChildCount());
        assertEquals("[early:load]", events.toString());
    }

    @Test
    public void refreshIntervalIsZeroOrBetween25And120Seconds() {
        BannerAdContainer container = container(AdSize.BANNER_320x50, "a");
        container.setRefreshInterval(10);
        assertEquals(25, container.getRefreshInterval());
        container.setRefreshInterval(300);
        assertEquals(120, container.getRefreshInterval());
        container.setRefreshInterval(60);
        assertEquals(60, container.getRefreshInterval());
        container.setRefreshInterval(0);
        assertEquals(0, container.getRefreshInterval());
    }
}
