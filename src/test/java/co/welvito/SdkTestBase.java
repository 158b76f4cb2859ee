package co.welvito;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import standin.SdkService;
import standin.StandIn;

/**
 * The host's part under Robolectric: the service stand-in on 127.0.0.1 named by the app's
 * meta-data, Play Services installed, one Activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Passed to initializeSDK by every start.
     */
    protected static final String KEY = "client:secret";

    protected SdkService service;
    protected Activity activity;
    /**
     * -1 means the callback has not come yet. Tests reset it to wait again.
     */
    protected int initSuccess = -1;
    protected int initFail = -1;

    @Before
    public void setUpHost() throws Exception {
        // Statics an earlier test in this JVM may have left: a loaded banner stops the next start
        // from building the banner waterfall, and a request at the head of the shared HTTP queue,
        // whose completion the reset main looper dropped, would hold back every later request.
        java.lang.reflect.Field available = co.welvito.adbanner.WelviToBanner.class.getDeclaredField("isBannerAvailable");
        // Cleared so the next start builds the banner waterfall again.
        available.setAccessible(true);
        available.set(null, false);
        java.lang.reflect.Field requests = co.welvito.requests.AsyncHttpRequest.class.getDeclaredField("requests");
        requests.setAccessible(true);
        ((java.util.Queue<?>) requests.get(null)).clear();
        // The mediation adapters' shared listener adapter remembers that the SDK was started.
        java.lang.reflect.Field adapter = co.welvito.interstitialads.WelviToListenerAdapter.class.getDeclaredField("instance");
        adapter.setAccessible(true);
        // Nulled so the next start is not taken as already done.
        adapter.set(null, null);
        service = new SdkService();
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo own = pm.getInternalMutablePackageInfo(app.getPackageName());
        own.applicationInfo.metaData = new Bundle();
        own.applicationInfo.metaData.putString("welvito.sdk.host", service.host());
        own.applicationInfo.metaData.putString("welvito.sdk.scheme", "http");
        // Installed so the SDK finds Google Play Services on the device.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionName = "12.4.51";
        gms.setLongVersionCode(12451000);
        pm.installPackage(gms);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownHost() {
        // A banner left on screen would go on walking its waterfall into later tests.
        stopBanners(activity.getWindow().getDecorView());
        // Banners are stopped first, then the SDK is destroyed, then the service is stopped.
        WelviTo.destroy();
        service.stop();
        // Clears the failLoads flags a test has set.
        StandIn.reset();
    }

    private static void stopBanners(android.view.View view) {
        // Walks the whole view tree, since a container may sit anywhere in the layout.
        if (view instanceof co.welvito.adbanner.BannerAdContainer) {
            ((co.welvito.adbanner.BannerAdContainer) view).pause();
            ((co.welvito.adbanner.BannerAdContainer) view).destroy();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                stopBanners(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Serves {@code settings} and starts the SDK for {@code mask}; returns when it answered. */
    protected void start(String settings, int mask) throws Exception {
        // The answer is registered before the start, so the first settings request gets it.
        service.answer("/settings", settings);
        initialize(mask);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns on either outcome. Each test checks which one came.
                return initSuccess != -1 || initFail != -1;
            }
        });
    }

    /** Starts the SDK for {@code mask} without waiting for its answer. */
    protected void initialize(int mask) {
        WelviTo.initializeSDK(activity, KEY, mask, new WelviToInitializationListener() {
            @Override
            public void onInitializationSuccess(int adTypeMask) {
                initSuccess = adTypeMask;
            }

            @Override
            public void onInitializationFail(int adTypeMask) {
                initFail = adTypeMask;
            }
        });
    }

    /** Runs the main looper until {@code condition} holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the main looper's clock on 10 ms per pass so delayed posts come due. The 5 ms
            // sleep lets the HTTP threads run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** The threads named {@code prefix}... that were started since {@code before} was taken. */
    protected static List<Thread> newThreads(Set<Thread> before, String prefix) {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live threads are listed, so a thread that has ended drops out.
            if (!before.contains(thread) && thread.getName().startsWith(prefix)) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
