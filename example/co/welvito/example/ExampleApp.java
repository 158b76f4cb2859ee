/*
 * The example app (not a test): what an app developer does with the SDK, run under Robolectric,
 * the host here, by the README's example command. It plays the device (Play Services installed,
 * the manifest meta-data pointing the SDK at the service stand-in on 127.0.0.1), the app, and the
 * AdMob and MoPub SDKs for one adapter each, and prints every callback it receives.
 */
package co.welvito.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.welvito.adbanner.BannerAdContainer;
import co.welvito.adbanner.BannerListener;
import co.welvito.ads.rtb.AudioAd;
import co.welvito.common.Utilities;
import co.welvito.inhouse.InHouseActivity;
import co.welvito.init.WelviTo;
import co.welvito.init.WelviToInitializationListener;
import co.welvito.interstitialads.InterstitialListener;
import co.welvito.nativeads.NativeAd;
import co.welvito.nativeads.NativeAdView;
import co.welvito.nativeads.WelviToNative;

import com.google.android.gms.ads.mediation.customevent.AdMobCustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkService;

@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * The app key, handed to initializeSDK and, as appId, to the AdMob and MoPub adapters, so
     * every start in the example uses one key.
     */
    static final String KEY = "example:secret";
    /**
     * The OR of the seven ad type masks, so the SDK is started for each type that SETTINGS
     * configures; onInitializationSuccess prints the mask it gets back.
     */
    static final int ALL_TYPES = WelviTo.MASK_IMAGE | WelviTo.MASK_VIDEO | WelviTo.MASK_INTERSTITIAL
            | WelviTo.MASK_REWARDED | WelviTo.MASK_NATIVE | WelviTo.MASK_BANNER | WelviTo.MASK_AUDIO;

    /** The settings the service hands out: every kind of network, RTB, in-house and stand-ins. */
    static final String SETTINGS = "{\"status\":\"ok\",\"use_inhouse\":\"true\","
            + "\"interstitial\":{\"providers\":[" + provider(1, "RTB", "{\"options\":\"placement=example\"}") + ","
            + provider(2, "Google Admob", "{\"placementId\":\"example-interstitial\"}") + "]},"
            + "\"video\":{\"providers\":[" + provider(3, "Vungle", "{\"appId\":\"example\",\"placementId\":\"example-video\"}") + "]},"
            + "\"reward\":{\"providers\":[" + provider(4, "UnityAds", "{\"GAME_ID\":\"example\",\"zone_id\":\"rewardedVideo\"}") + "],"
            + "\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}},"
            + "\"banner\":{\"providers\":[" + provider(1, "RTB", "{\"options\":\"placement=example\"}") + "]},"
            + "\"native\":{\"providers\":[" + provider(2, "Google Admob", "{\"placementId\":\"example-native\"}") + ","
            + provider(5, "Facebook", "{\"placementId\":\"example-native\"}") + "]},"
            + "\"audio\":{\"providers\":[" + provider(6, "Instreamatic", "{\"slotId\":\"1\",\"region\":\"1\"}") + "]}}";

    /**
     * Builds one provider object. Id and name are put in unescaped, so they must hold no quotes,
     * and credentials goes in raw, so it must already be JSON object text. Every provider gets
     * ecpm and weight "1".
     */
    static String provider(int id, String name, String credentials) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"ecpm\":\"1\",\"weight\":\"1\",\"credentials\":" + credentials + "}";
    }

    /**
     * MoPubHost prints with the same "[example]" prefix, so all host output can be filtered
     * together.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /** The app's one Activity: starts the SDK for every ad type and prints what comes back. */
    public static class ExampleActivity extends Activity implements WelviToInitializationListener,
            InterstitialListener, BannerListener, WelviToNative.AdLoadListener {
        boolean initialized;
        /**
         * The log that awaitEvent polls. Each callback adds its line through event(), so waits
         * must match whole strings such as "banner shown".
         */
        final List<String> events = new ArrayList<>();
        /**
         * One view per delivered native ad. The first launch waits until this holds two, the count
         * asked for in loadNativeAd.
         */
        final List<NativeAdView> nativeAdViews = new ArrayList<>();
        LinearLayout layout;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            setContentView(layout);
            // Registered before initializeSDK, so the interstitial listener is in place before any
            // load that the start triggers can report.
            WelviTo.setInterstitialListener(this);
            WelviTo.initializeSDK(this, KEY, ALL_TYPES, this);
        }

        @Override
        public void onInitializationSuccess(int adTypeMask) {
            print("SDK started for ad types " + adTypeMask);
            initialized = true;
            // The container is made only after the start succeeded. BannerAdsManager tells a
            // listener that registers after the list exists at once, so this late banner still
            // gets its waterfall.
            BannerAdContainer banner = new BannerAdContainer(this);
            banner.setBannerListener(this);
            layout.addView(banner);
            // Asks for 2 native ads, the number that run() waits for on the first launch.
            WelviTo.loadNativeAd(this, 2, true, false, this);
        }

        @Override
        public void onInitializationFail(int adTypeMask) {
            print("SDK failed to start for ad types " + adTypeMask);
        }

        /**
         * Both records the line for the waits in run() and prints it.
         */
        private void event(String line) {
            events.add(line);
            print(line);
        }

        @Override
        public void onFirstInterstitialLoad(String adType, String provider) {
            event("loaded " + adType + " from " + provider);
        }

        @Override
        public void onInterstitialStarted(String adType, String provider) {
            event("started " + adType + " from " + provider);
        }

        @Override
        public void onInterstitialClicked(String adType, String provider) {
            event("clicked " + adType + " from " + provider);
        }

        @Override
        public void onInterstitialClosed(String adType, String provider) {
            event("closed " + adType + " from " + provider);
        }

        @Override
        public void onInterstitialFailLoad(String adType, String error) {
            event("no " + adType + " ad: " + error);
        }

        @Override
        public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
            event("reward from " + provider + ": " + currencyValue + " " + currencyName);
        }

        @Override
        public boolean onInterstitialFailedToShow(String adType) {
            event("failed to show " + adType);
            return false;
        }

        @Override
        public void onBannerLoad() {
            event("banner shown");
        }

        @Override
        public void onBannerFailedToLoad() {
            event("no banner");
        }

        @Override
        public void onBannerClicked() {
            event("banner clicked");
        }

        @Override
        public void onLoadAd(List<NativeAd> nativeAds, String providerId) {
            // Each ad gets its own NativeAdView, added to the layout and to nativeAdViews. Two ads
            // give two views, which ends the first launch's wait.
            for (NativeAd ad : nativeAds) {
                NativeAdView view = new NativeAdView(this);
                view.setNativeAd(ad);
                layout.addView(view);
                nativeAdViews.add(view);
                event("native ad from provider " + providerId + ": " + ad.getTitle());
            }
        }

        @Override
        public WelviToNative.Action onFailLoadAd(String errorMessage, String provider) {
            event("native ad failed from " + provider + ": " + errorMessage);
            // The native settings list Google Admob, then Facebook. On a failure this asks for the
            // next provider; if none delivers, onFailLoadAdAllProviders logs it.
            return WelviToNative.Action.TRY_NEXT_PROVIDER;
        }

        @Override
        public boolean onShouldSkipRTBProviders() {
            return false;
        }

        @Override
        public void onFailLoadAdAllProviders() {
            event("no native ad from any provider");
        }
    }

    @Test
    public void run() throws Exception {
        SdkService service = new SdkService();
        // The same decoded bytes are served for both in-house image paths.
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        String files = "http://" + service.host() + "/files/";
        // Answers for the settings, one in-house interstitial with its two images (status 200),
        // and an RTB interstitial with provider_id 7.
        service.answer("/settings", SETTINGS)
                .answer("/inhouse", "{\"ads\":{\"interstitial\":[{\"static\":{\"image_landscape\":\"" + files + "land.png\","
                        + "\"image_portrait\":\"" + files + "port.png\"},\"click_url\":\"https://example.com/app\","
                        + "\"click_id\":\"example-click\",\"store_id\":\"co.welvito\"}]}}")
                .answer("/files/land.png", png, 200).answer("/files/port.png", png, 200)
                .answer("/ad", "{\"status\":\"ok\",\"ad\":{\"provider_id\":7,\"format\":\"interstitial\","
                        + "\"html\":\"<b>An RTB ad</b>\",\"click_url\":\"https://example.com/rtb\"}}");
        // Must run before the first Activity is built, because its onCreate starts the SDK.
        deviceHostsTheApp(service);

        print("-- first launch: a banner, two native ads, and the in-house ads kept for the next launch");
        // setup() drives create, start and resume, so onCreate starts the SDK here.
        final ExampleActivity first = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        awaitEvent(first, "banner shown");
        // The first launch ends only when both native views exist and the in-house interstitial
        // params are stored in local data, which the second launch loads from.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.nativeAdViews.size() == 2
                        && Utilities.readStringLocalData(first, "providerInHouseParams_interstitial").length() > 0;
            }
        });
        // Clicks the first native ad, then ends this SDK session. The second launch starts the SDK
        // afresh, while the stored local data stays.
        first.nativeAdViews.get(0).performClick();
        WelviTo.destroy();

        print("-- second launch");
        final ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The InHouse interstitial is expected to load, from what the first launch stored.
        awaitEvent(app, "loaded interstitial from InHouse");

        WelviTo.showInterstitialAd("interstitial");
        // Robolectric does not run a started Activity by itself, so the test takes the Intent that
        // showInterstitialAd fired and builds InHouseActivity from it.
        Intent shown = shadowOf(app).getNextStartedActivity();
        InHouseActivity inHouse = Robolectric.buildActivity(InHouseActivity.class, shown).setup().get();
        // The first child of the content view is the ad's layout. Its first child is clicked, then
        // its last, and the test waits for the closed event.
        ViewGroup adLayout = (ViewGroup) ((ViewGroup) inHouse.findViewById(android.R.id.content)).getChildAt(0);
        adLayout.getChildAt(0).performClick();
        adLayout.getChildAt(adLayout.getChildCount() - 1).performClick();
        awaitEvent(app, "closed interstitial from InHouse");

        // Each type is shown only after its own load event. Vungle and UnityAds are the video and
        // reward providers named in SETTINGS.
        awaitEvent(app, "loaded video from Vungle");
        WelviTo.showInterstitialAd("video");
        awaitEvent(app, "closed video from Vungle");

        awaitEvent(app, "loaded reward from UnityAds");
        WelviTo.showInterstitialAd("reward");
        awaitEvent(app, "closed reward from UnityAds");

        AudioAd audioAd = WelviTo.createAudioAd();
        // load() returns whether the request could be made; the result is printed, not asserted.
        print("audio ad loading: " + audioAd.load());
        // Idling the main looper runs the tasks the load posted before play() is called.
        shadowOf(Looper.getMainLooper()).idle();
        audioAd.play();
        // Runs just one posted task, the first in the main looper's queue, before isPlaying is
        // read.
        shadowOf(Looper.getMainLooper()).runOneTask();
        print("audio ad playing: " + audioAd.isPlaying());
        audioAd.destroy();

        // An app that gets this SDK's interstitials through AdMob and MoPub mediation leaves the start
        // to the adapters.
        WelviTo.destroy();
        // The settings are answered again for the adapter runs: only a Google Admob interstitial.
        service.answer("/settings", "{\"status\":\"ok\",\"interstitial\":{\"providers\":["
                + provider(2, "Google Admob", "{\"placementId\":\"example-interstitial\"}") + "]}}");
        // Returns only when AdMob heard closed or failed, so the MoPub run starts after it.
        hostAdMobAdapter(app);
        print("-- the MoPub SDK loads an interstitial through the adapter");
        // The list is filled as callbacks come in; the wait below polls it until dismissed or
        // failed.
        final List<String> heard = MoPubHost.loadAndShow(app, KEY);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains("dismissed") || heard.contains("failed");
            }
        });
        print("-- done");
        service.stop();
    }

    /** The device: Play Services installed, the meta-data naming the service, the app's permissions. */
    static void deviceHostsTheApp(SdkService service) {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow's mutable PackageInfo for the app, so the edits below show in the package
        // manager's answers.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A fresh Bundle replaces any meta-data the app had.
        own.applicationInfo.metaData = new Bundle();
        own.applicationInfo.metaData.putString("welvito.sdk.host", service.host());
        own.applicationInfo.metaData.putString("welvito.sdk.scheme", "http");
        // Installs a package under the Play Services name, so the device has Play Services
        // installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionName = "12.4.51";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The app's manifest asks for RECORD_AUDIO, which the audio ads need, besides the SDK's own.
        List<String> permissions = new ArrayList<>(java.util.Arrays.asList(own.requestedPermissions));
        permissions.add("android.permission.RECORD_AUDIO");
        own.requestedPermissions = permissions.toArray(new String[0]);
        // The flags array is remade to the new length and every entry set to granted, so each
        // requested permission, RECORD_AUDIO included, counts as granted.
        own.requestedPermissionsFlags = new int[permissions.size()];
        java.util.Arrays.fill(own.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    }

    /** What the AdMob SDK does with this SDK's custom event interstitial: load, then show. */
    static void hostAdMobAdapter(ExampleActivity app) throws Exception {
        print("-- the AdMob SDK loads an interstitial through the adapter");
        final List<String> heard = new ArrayList<>();
        final AdMobCustomEventInterstitial adapter = new AdMobCustomEventInterstitial();
        adapter.requestInterstitialAd(app, new CustomEventInterstitialListener() {
            public void onAdLoaded() {
                print("AdMob heard: loaded");
                // Only the first loaded callback shows the ad: heard is checked before "loaded" is
                // added, so a repeat callback shows nothing.
                if (!heard.contains("loaded")) {
                    adapter.showInterstitial();
                }
                heard.add("loaded");
            }
            public void onAdFailedToLoad(int errorCode) { heard.add("failed"); print("AdMob heard: failed " + errorCode); }
            public void onAdOpened() { print("AdMob heard: opened"); }
            public void onAdClosed() { heard.add("closed"); print("AdMob heard: closed"); }
            public void onAdClicked() { print("AdMob heard: clicked"); }
        }, "{\"appId\":\"" + KEY + "\",\"modules\":\"Interstitial\"}", null, null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains("closed") || heard.contains("failed");
            }
        });
    }

    /**
     * Matches by whole-string equality against the activity's event log.
     */
    static void awaitEvent(final ExampleActivity app, final String event) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.events.contains(event);
            }
        });
    }

    /** Runs the main looper until {@code condition} holds, for at most 15 s. */
    static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed once. The condition is checked before each step, so one that
        // already holds returns without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the example waited 15 s in vain");
            }
            // Advances the main looper's clock by 10 ms, running the tasks that are due, then
            // sleeps 5 ms of real time so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
