/*
 * Loads MoPub native ads and hands each result, wrapped as MoPubNativeAd, to the base class's
 * success path or to the load listener's failure path. loadAd first makes sure the MoPub SDK is
 * initialized, joining a shared initialization listener when it is not. onInitializationFinished
 * then builds the media container, the MoPubNative requester with a video and a static renderer,
 * and the targeting parameters, and starts the request. The requester field acts as the busy flag:
 * it is destroyed and cleared in both onNativeLoad and onNativeFail, and loadAd refuses to start
 * another request while it is set.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.TargetingParam;
import co.welvito.interstitialads.ProviderMoPub;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

public class MoPubNativeAdProvider extends NativeAdProvider implements SdkInitializationListener, MoPubNative.MoPubNativeNetworkListener {
    /**
     * True when the MoPub native classes are bundled; this is checked by loading one class by
     * name.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.nativeads.MoPubNative");
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        return false;
    }

    private String mAdUnitId;

    public MoPubNativeAdProvider(final Context context, final Integer id, final AdProviderDTO provider, final NativeAdsManager nativeAdsManager, final OnAdLoadListener onAdLoadListener) {
        super (context, id, provider, nativeAdsManager, onAdLoadListener);

        // The app key serves both as the ad unit id and, before the SDK is initialized, as its
        // configuration key.
        mAdUnitId = provider.getAppKey();
    }

    @Override
    public void loadAd(int count) {
        if (mAdUnitId == null || mAdUnitId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("MoPub native load fail. AdUnitId is empty", this);
            return;
        }

        // moPubNative is only created in onInitializationFinished, so this check only sees
        // requests that have already got past SDK initialization.
        if (moPubNative != null) {
            onAdLoadListener.onLoadAdFailed("MoPub is already instantiated", this);
            return ;
        }

        if (!MoPub.isSdkInitialized()) {
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(provider.getAppKey()).build();
            // A single shared listener instance is handed to the SDK, and this provider adds
            // itself to it so it is called back when initialization completes.
            ProviderMoPub.SingleSdkInitializationListener singleSdkInitializationListener = ProviderMoPub.SingleSdkInitializationListener.getInstance();
            singleSdkInitializationListener.addListener(this);
            MoPub.initializeSdk(context, sdkConfiguration, singleSdkInitializationListener);
        } else {
            onInitializationFinished();
        }
    }

    @Override
    public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {
        MoPubNativeAd welviToNativeAd = new MoPubNativeAd(context, nativeAd);
        // The wrapper gets the same container the video renderer draws into, so its attachToView
        // can move it into the ad's view.
        welviToNativeAd.setMediaLayout(frameLayout);
        adLoadSuccess(getAds(welviToNativeAd));
        // The requester is destroyed and cleared so the next loadAd can start a new one.
        moPubNative.destroy();
        moPubNative = null;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // NETWORK_NO_FILL becomes the fixed text "No Fill"; every other code is reported by its
        // name after the prefix.
        String message = "MoPub: " + errorCode.toString();
        if (errorCode == NativeErrorCode.NETWORK_NO_FILL)
            message = "No Fill";

        onAdLoadListener.onLoadAdFailed(message, this);
        moPubNative.destroy();
        moPubNative = null;
    }

    private MoPubNative moPubNative;
    private com.mopub.nativeads.MediaLayout mediaLayout;
    private FrameLayout frameLayout;

    class MoPubVideoNativeAdRenderer extends com.mopub.nativeads.MoPubVideoNativeAdRenderer {
        private FrameLayout frameLayout;

        public MoPubVideoNativeAdRenderer(@NonNull MediaViewBinder mediaViewBinder, @NonNull FrameLayout frameLayout) {
            super(mediaViewBinder);
            this.frameLayout = frameLayout;
        }

        // Always renders into the shared container that holds the media layout
        @Override
        @NonNull
        public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return frameLayout;
        }
    }

    @Override
    public void onInitializationFinished() {
        // A new container and media layout are built for every request, so each loaded ad gets its
        // own.
        frameLayout = new FrameLayout(context);
        mediaLayout = new com.mopub.nativeads.MediaLayout(context);
        // The video binder below is given this same id, which is how the renderer finds the media
        // layout inside the container.
        mediaLayout.setId(65537);
        frameLayout.addView(mediaLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        moPubNative = new MoPubNative(context, mAdUnitId, this);

        // Both binders use layout id 0 and bind no text or image views, so the renderers receive
        // only the container and its media layout.
        final ViewBinder viewBinder = new ViewBinder.Builder(0)
                .build();

        final MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(0)
                .mediaLayoutId(mediaLayout.getId())
                .build();

        final MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer =
                new MoPubVideoNativeAdRenderer(
                        mediaViewBinder,
                        frameLayout);
        moPubNative.registerAdRenderer(moPubVideoNativeAdRenderer);
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

        WelviToContext welviToContext = nativeAdsManager.getWelviToContext();
        String age = welviToContext.getTargetingParam("age");
        String gender = welviToContext.getTargetingParam("gender");
        String latitude = welviToContext.getTargetingParam("latitude");
        String longitude = welviToContext.getTargetingParam("longitude");
        // Keywords are comma-separated key:value pairs; gender "female" with age "30" gives
        // "gender:f,age:30", while a gender other than male or female adds nothing and needs no
        // comma before the age.
        String keywords = "";
        if (gender != null) {
            if (gender.equals("female")) {
                keywords += "gender:f";
            } else if (gender.equals("male")) {
                keywords += "gender:m";
            }
        }
        if (age != null) {
            if (keywords.length() > 0) {
                keywords += ",";
            }
            keywords += "age:" + age;
        }
        // The raw latitude and longitude strings, which may be null, are passed to
        // TargetingParam.getLocation unchanged.
        Location location = TargetingParam.getLocation(latitude, longitude);
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);

        RequestParameters requestParameters = new RequestParameters.Builder()
                .keywords(keywords)
                .location(location)
                .desiredAssets(desiredAssets)
                .build();
        moPubNative.makeRequest(requestParameters);
    }
}
