/*
 * Runs one SDK initialization for an ad-type bit mask. It first checks the INTERNET and
 * ACCESS_NETWORK_STATE permissions, then checks connectivity; if there is no connection, it
 * schedules a retry after TIMEOUT_SEC on a single-thread scheduler. When online, it resets the
 * context flags and asks RequestManager for credentials. On success it caches the response, sets
 * the flags, builds provider priority lists in onLoad, notifies the native manager and the
 * listener, then sends device stats once. On an HTTP code error it schedules a retry and rebuilds
 * the lists from the cached response. shouldTryToInitialize and future together decide whether a
 * scheduled retry runs.
 */
package co.welvito.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import co.welvito.adbanner.WelviToBanner;
import co.welvito.common.WelviToContext;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.Utilities;
import co.welvito.inhouse.WelviToInHouse;
import co.welvito.interstitialads.InterstitialAdProviderPopulateBase;
import co.welvito.interstitialads.rewarded.RewardedAdProviderPopulateBase;
import co.welvito.interstitialads.video.VideoAdProviderPopulate;
import co.welvito.logger.AdsATALog;
import co.welvito.requests.AsyncHttpRequest;
import co.welvito.requests.RequestManager;
import co.welvito.requests.ServerRequestCallback;
import co.welvito.requests.ServerResponseStatus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdTypeInitializer {
	private WelviTo			welvito;
	private WelviToInitializationListener listener;
	/**
	 * Delay in seconds before a retry, used both when there is no connection and after an HTTP
	 * code error.
	 */
	private final int TIMEOUT_SEC = 10;
	/**
	 * Set true when a retry is wanted and false as soon as a connected attempt starts, so a retry
	 * that fires after such an attempt does nothing.
	 */
	private boolean shouldTryToInitialize;
	/**
	 * Created on the first retry and reused afterwards; with a single thread, queued retries run
	 * one at a time and off the calling thread.
	 */
	private ScheduledExecutorService worker;
	/**
	 * Non-null while a retry is pending; it is cleared when that retry begins to run.
	 */
	private ScheduledFuture future;
	/**
	 * Set only when the stat PUT succeeds, so every later successful initialization sends the
	 * stats again until one PUT gets through.
	 */
	private boolean isStatSent;
	
	public AdTypeInitializer(WelviTo welvito) {
		this.welvito = welvito;
	}
	
	public void setInitializationListener(WelviToInitializationListener listener) {
		this.listener = listener;
	}
	
	/**
	 * At most one retry is pending at a time: a call made while one is waiting returns at once,
	 * and the pending task keeps the activity, mask and cacheImmediately of the call that
	 * scheduled it.
	 */
	private void tryInitialize(final Activity activity,final int initMask, final boolean cacheImmediately) {
		if(worker == null) {
			worker = Executors.newSingleThreadScheduledExecutor();
		}
		if(future != null) {
			return;
		}
		future = worker.schedule(new Runnable() {

			@Override
			public void run() {
				// Cleared before initializeSDK runs, so that if this attempt also fails it can
				// schedule the next retry.
				future = null;
				if(shouldTryToInitialize) {
					initializeSDK(activity, initMask, cacheImmediately);
				}
			}
		}, TIMEOUT_SEC, TimeUnit.SECONDS);
		
	}
	
	/**
	 * Returns false if the PackageManager cannot be obtained or either network permission is
	 * missing.
	 */
	private boolean checkBasePermissions(Activity activity) {
			String pkgname = activity.getApplicationContext().getPackageName();
			PackageManager packageManager = null;
			try {
				packageManager = activity.getPackageManager();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if( packageManager == null ) {
				return false;
			}
			if(packageManager.checkPermission(android.Manifest.permission.INTERNET, pkgname) != PackageManager.PERMISSION_GRANTED) {
				AdsATALog.e("!!!!!!!!!!!!!! NO INTERNET PERMISSION !!!!!!!!!!!!!!!!");
				return false;
			}
			if(packageManager.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, pkgname) != PackageManager.PERMISSION_GRANTED) {
				AdsATALog.e("!!!!!!!!!!!!!! NO ACCESS_NETWORK_STATE PERMISSION !!!!!!!!!!!!!!!!");
				return false;
			}
			return true;
	}
	
	/**
	 * Entry point for one initialization attempt. cacheImmediately is passed through to the ad
	 * managers' priority-list builders.
	 */
	protected void initializeSDK(final Activity activity, final int adTypeMask, final boolean cacheImmediately) {
		
		// Missing permissions end the attempt with no retry and no listener callback.
		if(!checkBasePermissions(activity)) {
			return;
		}
		
		// When offline, the listener is not told anything; the attempt is only rescheduled.
		if(!Utilities.isNetworkConnected(welvito.getWelviToContext().getContext())) {
			AdsATALog.i("WARNING: There is no internet connection. Timeout 10 seconds");
			shouldTryToInitialize = true;
			tryInitialize(activity, adTypeMask, cacheImmediately);
			return ;
		}
		shouldTryToInitialize = false;
		
		// These flags are reset before the request, so while it is in flight the context reports
		// nothing initialized. Only the success path sets them again.
		welvito.getWelviToContext().setIsWaterFallInitialized(false);
		welvito.getWelviToContext().setIsModerated(false);
		welvito.getWelviToContext().setIsInHouseUsed(false);
		RequestManager.getCredentials(welvito.getWelviToContext(), welvito.getWelviToContext().getSdkKey(), adTypeMask, 
				new ServerRequestCallback() {

			@Override
			public void onTaskDone(final JSONObject data) {
				
				Utilities.findAndRemoveInHouseClickId(welvito.getWelviToContext()
						.getContext());
				// The value is read as a string and parsed with Boolean.valueOf, so only "true" in
				// any letter case gives true. For example, "yes" or "1" gives false.
				if (data.has("use_inhouse")) {
					Boolean useInHouse = Boolean.valueOf(data
							.optString("use_inhouse"));
					AdsATALog.i("use_inhouse: " + useInHouse);
					welvito.getWelviToContext().setIsInHouseUsed(useInHouse);					
					if (useInHouse) {
						// Consent is passed as true for any consent value other than NOT_CONSENT.
						WelviToInHouse.initializeSDK(activity, welvito
								.getWelviToContext().getSdkKey(), adTypeMask,
								(welvito.getWelviToContext().getGdprUserConsent() != GDPRUserConsent.NOT_CONSENT));
					}
				}
				// The raw response is kept under "providerParams" so that onTaskError can rebuild
				// the provider lists from it when the server cannot be reached.
				Utilities.saveStringLocalData(activity, "providerParams",
						data.toString());
				welvito.getWelviToContext().setIsWaterFallInitialized(true);
				// If "moderate" is absent, the moderated flag stays false from the reset above.
				if (data.has("moderate")) {
					Boolean moderated = Boolean.valueOf(data
							.optString("moderate"));
					welvito.getWelviToContext().setIsModerated(moderated);
				}
				// The priority lists are built before the native manager and the listener are
				// notified, so both can already use them.
				onLoad(data,cacheImmediately);
				// The MASK_NATIVE bit of the mask selects native ads. Their manager is told directly,
				// in addition to the listener.
				if ((adTypeMask & WelviTo.MASK_NATIVE) == WelviTo.MASK_NATIVE) {
					welvito.getWelviToContext()
							.getNativeAdsManager().notifyNativeLoad();
				}
				if (listener != null) {
					listener.onInitializationSuccess(adTypeMask);
				}
				// Stats are sent only on this success path, and sendStat returns early once they
				// have been sent.
				sendStat(activity);
			}

			@Override
			public void onTaskError(String errorMsg,
					ServerResponseStatus serverResponseStatus) {
				// The listener gets a failure for every error, even when the cached parameters
				// below are loaded afterwards.
				AdsATALog.i("WARNING: " + errorMsg);
				if ((adTypeMask & WelviTo.MASK_NATIVE) == WelviTo.MASK_NATIVE) {
					welvito.getWelviToContext()
							.getNativeAdsManager().notifyNativeLoadFail(errorMsg);
				}
				if (listener != null) {
					listener.onInitializationFail(adTypeMask);
				}
				// Only HTTP_CODE_ERROR triggers the retry and the cache fallback; other statuses
				// just report the failure.
				if (serverResponseStatus == ServerResponseStatus.HTTP_CODE_ERROR) {
					AdsATALog
							.i("WARNING: No connection to the service. Timeout 10 seconds. Reading params from cache.");
					// The retry is scheduled first and the cache is loaded now. If the retry later
					// succeeds, onLoad skips the managers that the cache already initialized.
					shouldTryToInitialize = true;
					tryInitialize(activity, adTypeMask, cacheImmediately);
					String cacheParams;
					try {
						cacheParams = Utilities.readStringLocalData(activity,
								"providerParams");
						// If the cached text cannot be parsed, this only logs, and the waterfall
						// flag stays false.
						JSONObject json = new JSONObject(cacheParams);
						onLoad(json,cacheImmediately);
					} catch (JSONException e1) {
						AdsATALog.i("WARNING: No params in cache");
					}
				}
			}
		});
	}
	
	
	/**
	 * prepareProviders runs first because the populate classes read the provider queues from the
	 * context. Each ad type is built only if its key is present and its manager is not yet set up.
	 * For example, {"video":…, "banner":…} builds only video and banners.
	 */
	private void onLoad(JSONObject jsonObj, boolean cacheImmediately) {
		WelviToContext aContext = welvito.getWelviToContext();
		aContext.prepareProviders(jsonObj);
		if (jsonObj.has("interstitial")) {
			if (!welvito.getWelviToContext().getInterstitialAdsManager().isInitialized()) {
			// The interstitial and image types share one populate class; they differ only in the
			// ad-type key it reads.
			welvito.getWelviToContext().getInterstitialAdsManager().createProviderPriorityLists("interstitial", new InterstitialAdProviderPopulateBase(aContext, "interstitial"),cacheImmediately);
			}
		}
		if (jsonObj.has("video") ) {
			if (!welvito.getWelviToContext().getVideoAdsManager().isInitialized()) {
				welvito.getWelviToContext().getVideoAdsManager().createProviderPriorityLists("video", new VideoAdProviderPopulate(aContext, "video"),cacheImmediately);
			}
		}
		
		if (jsonObj.has("image")) {
			if (!welvito.getWelviToContext().getImageAdsManager().isInitialized()) {
				welvito.getWelviToContext().getImageAdsManager().createProviderPriorityLists("image", new InterstitialAdProviderPopulateBase(aContext, "image"),cacheImmediately);
			}
		}
		if (jsonObj.has("reward")) {
			if (!welvito.getWelviToContext().getRewardedAdsManager().isInitialized()) {
				welvito.getWelviToContext().getRewardedAdsManager().createProviderPriorityLists("reward", new RewardedAdProviderPopulateBase(aContext, "reward"),cacheImmediately);
			}
		}
		
		if (jsonObj.has("native")) {
			if (!welvito.getWelviToContext().getNativeAdsManager().isInitialized()) {
				welvito.getWelviToContext().getNativeAdsManager().createProviderPriorityList();
			}
		}
		
		if (jsonObj.has("banner")) {
			// Banners are checked through WelviToBanner availability, not through a manager
			// isInitialized flag like the other types.
			if(!WelviToBanner.isBannerAvailable()) {
				welvito.getWelviToContext().getBannerAdsManager().createProviderPriorityList();
			}
		}
	}
	
	/**
	 * Does nothing if stats were already sent, or if GDPR applies and the user gave NOT_CONSENT.
	 */
	private void sendStat(final Activity activity) {
		WelviToContext aContext = welvito.getWelviToContext();
		if(isStatSent) {
			return;
		}
		if(aContext.isGDPRApplicable() && (aContext.getGdprUserConsent() == GDPRUserConsent.NOT_CONSENT)) {
			return;
		}
		
		String pkgname = activity.getApplicationContext().getPackageName();
		PackageManager packageManager = null;
		try {
			packageManager = activity.getPackageManager();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if( packageManager == null ) {
			return;
		}
		// -9999 marks an unknown location
		double lat = -9999;
		double lon = -9999;
		// Location is taken only with fine-location permission, and only from the last known GPS
		// fix. Without a fix, both values stay at the marker and no lat or lon parameters are
		// added.
		if(packageManager.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, pkgname) == PackageManager.PERMISSION_GRANTED) {
				LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
				Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(gps != null) {
					lon = gps.getLongitude();
					lat = gps.getLatitude();
				}
				
		}
		String android_id = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		DisplayMetrics metrics = new DisplayMetrics();
		int height;
		int width;
		int density;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		density = metrics.densityDpi;
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		
		
		String adId = welvito.getWelviToContext().getAdId();
		// A null ad id is sent as an empty parameter.
		adId = (adId == null) ? "" : adId;
		
		
		
		
		Uri.Builder queryBuilder = (new Uri.Builder())
				.scheme(RequestManager.getScheme())
				.encodedAuthority(RequestManager.getHost()).appendPath("sdk")
				.appendPath(RequestManager.getVersion())
				.appendPath("stat")
				.appendQueryParameter("platform", "android").appendQueryParameter("bundle", pkgname)
				.appendQueryParameter("s.adid", adId)
				.appendQueryParameter("s.androidid", android_id)
				.appendQueryParameter("s.height", String.valueOf(height))
				.appendQueryParameter("s.width", String.valueOf(width))
				.appendQueryParameter("s.density", String.valueOf(density))
				.appendQueryParameter("s.manufaturer", String.valueOf(manufacturer))
				.appendQueryParameter("s.model", String.valueOf(model));
		if(lat!=-9999 && lon != -9999) {
			queryBuilder.appendQueryParameter("s.lat", String.valueOf(lat));
			queryBuilder.appendQueryParameter("s.lon", String.valueOf(lon));
		}
			AsyncHttpRequest.executeRequest("PUT", queryBuilder.build().toString(), null,
					new AsyncHttpRequest.ResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String data) {
					AdsATALog.i("Device stat was sent");
					// Only a success sets the flag; an error leaves it false, so the next
					// successful initialization sends the stats again.
					isStatSent = true;
				}

				@Override
				public void onError(int statusCode, String errorMessage,
						String rawData) {
					AdsATALog.i("Device stat was not sent");
				}
			});
	}	
	
}
