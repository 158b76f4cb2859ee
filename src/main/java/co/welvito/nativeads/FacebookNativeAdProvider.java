/*
 * Loads one Facebook Audience Network native ad per request and reports the outcome to the
 * manager's load listener. loadAd builds the SDK ad with this object as its listener, and the SDK
 * then answers through onError or onAdLoaded. Both of those callbacks clear nativeAd, and that
 * field is the guard that refuses a second load while one is pending. A loaded ad is wrapped in
 * FacebookNativeAd and kept, so onAdClicked can forward SDK clicks to it.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdListener;

public class FacebookNativeAdProvider extends NativeAdProvider implements NativeAdListener {

	private String placement;
	private com.facebook.ads.NativeAd nativeAd;
	private NativeAd welviToNativeAd;

	/**
	 * Reports whether the Facebook SDK class can be loaded by name, so callers can skip this
	 * provider when the library is not bundled.
	 */
	static boolean isProviderInstalled() {
		try {
			Class.forName("com.facebook.ads.NativeAd");
			return true;
		} catch (ClassNotFoundException ignored) {
		}
		return false;
	}

	public FacebookNativeAdProvider(final Context context, final Integer id, final AdProviderDTO provider, final NativeAdsManager nativeAdsManager, final OnAdLoadListener onAdLoadListener) {
		super (context, id, provider, nativeAdsManager, onAdLoadListener);

		AdSettings.addTestDevice("56c29dbc09169a18417a80f79a6c4d88");
		AdSettings.addTestDevice("379e2ce0-4742-46e9-908e-c0246b4649db");
		AdSettings.addTestDevice("356b4fce-1560-40fd-8956-ef5403e562a8");

		// The app key is used as the placement id; it is only checked for null or empty when
		// loadAd runs.
		placement = provider.getAppKey();
	}

	@Override
	public void loadAd(int count) {
		if (placement == null || placement.length() == 0) {
			onAdLoadListener.onLoadAdFailed("Facebook native load fail. placement is empty", this);
			return;
		}

		if (nativeAd != null) {
			onAdLoadListener.onLoadAdFailed("Facebook is already instantiated", this);
			return ;
		}

		nativeAd = new com.facebook.ads.NativeAd(context, placement);
		nativeAd.setAdListener(this);
		nativeAd.loadAd();
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		String message = "Facebook: " + adError.getErrorMessage();
		// A no-fill error replaces the SDK message with the fixed text "No Fill"; every other
		// error keeps its SDK message after the prefix.
		if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE)
			message = "No Fill";
		onAdLoadListener.onLoadAdFailed(message, this);
		nativeAd = null;
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// A callback for any ad other than the pending one counts as a failure and also drops the
		// pending request.
		if (!ad.equals(nativeAd)) {
			onAdLoadListener.onLoadAdFailed("Facebook: Invalid ad", this);
			nativeAd = null;
			return ;
		}

		welviToNativeAd = new FacebookNativeAd(context, nativeAd);
		adLoadSuccess(getAds(welviToNativeAd));
		// Cleared after wrapping; welviToNativeAd keeps the loaded ad so later clicks can still be
		// forwarded.
		nativeAd = null;
	}

	@Override
	public void onAdClicked(Ad ad) {
		if (welviToNativeAd != null)
			welviToNativeAd.displayAndHandleClick(context);
	}

	@Override
	public void onLoggingImpression(Ad ad) {
	}

	@Override
	public void onMediaDownloaded(Ad ad) {

	}
}
