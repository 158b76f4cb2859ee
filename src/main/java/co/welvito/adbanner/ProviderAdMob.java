/*
 * Banner provider backed by the Google Mobile Ads AdView. init simply loads. Each load destroys
 * the previous AdView, builds a new one from the container's ad unit settings and a size chosen by
 * getAdSize, and attaches targeting from the shared context. The listener feeds the base class: a
 * load calls loadSuccess, which later has adToView place the view; a failure calls failLoad;
 * leaving the app counts as a click. Pause, resume and destroy from the host act on the current
 * AdView.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.widget.LinearLayout;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;
import co.welvito.init.WelviTo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class ProviderAdMob extends BannerProviderBase {

	/**
	 * Failure error codes reach failLoad as numbers in text form.
	 */
	AdListener adListener = new AdListener() {

		@Override
		public void onAdLoaded() {
			loadSuccess();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

		@Override
		public void onAdLeftApplication() {
			click();
		}

		@Override
		public void onAdFailedToLoad(int error) {
			failLoad(String.valueOf(error));
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}
	};

	private AdView adView;

	/** Special method in order to check if current provider is installed */
	static boolean isProviderInstalled() {
		// Probing the library's AdView class lets populate skip this provider when the library is
		// not bundled.
		try {
			Class.forName("com.google.android.gms.ads.AdView");
			return true;
		} catch (ClassNotFoundException ignore) {
			return false;
		}
	}

	ProviderAdMob(AdProviderDTO providerDTO) {
		super(providerDTO);
	}

	@Override
	void init(Context context) {
		loadNextAd();
	}

	@Override
	public Set<AdSize> getSupportedSizes() {
		Set<AdSize> supportedSizes = new HashSet<>();
		supportedSizes.add(AdSize.BANNER_300x250);
		supportedSizes.add(AdSize.BANNER_320x50);
		supportedSizes.add(AdSize.BANNER_728x90);
		return supportedSizes;
	}

	@Override
	public void loadNextAd() {
		// Each call replaces the AdView, so the previously loaded view is destroyed before the new
		// request. The settings' app id becomes the new view's ad unit.
		AdProviderDTO.BannerSize key = getBannerForView();
		destroy();
		adView = new AdView(mBac.getContext());
		adView.setAdUnitId(key.getAppId());
		adView.setAdSize(getAdSize());
		adView.setAdListener(adListener);

		WelviToContext aContext = WelviTo.getWelviToContextForBanner(mBac.manager);
		String birthday = aContext.getTargetingParam("birthday");
		String gender = aContext.getTargetingParam("gender");
		String latitude = aContext.getTargetingParam("latitude");
		String longitude = aContext.getTargetingParam("longitude");
		AdRequest.Builder builder = new AdRequest.Builder();
		// Birthday and location are attached only when TargetingParam turns the raw strings into a
		// date or a location.
		Date date = TargetingParam.birthdayToDate(birthday);
		if (date != null) {
			builder.setBirthday(date);
		}
		// Gender is matched case-sensitively. Only exactly "female" or "male" is sent, and
		// anything else leaves it unset.
		if (gender != null && gender.equals("female")) {
			builder.setGender(AdRequest.GENDER_FEMALE);
		} else if (gender != null && gender.equals("male")) {
			builder.setGender(AdRequest.GENDER_MALE);
		}
		Location location = TargetingParam.getLocation(latitude, longitude);
		if (location != null) {
			builder.setLocation(location);
		}
		AdRequest request = builder.build();
		adView.loadAd(request);
	}

	private com.google.android.gms.ads.AdSize getAdSize() {
		// For an undefined size the container's layout size, converted from pixels to dp, picks
		// the first AdMob size it can hold, checked from largest down. A non-positive dimension
		// counts as unbounded; e.g. 320x-1 dp matches WIDE_SKYSCRAPER since 320 >= 160 and the
		// height is free. Without layout params the standard banner below is used, as
		// getBannerForView falls back to 320x50.
		if (mBac.getSize() == AdSize.BANNER_NOT_DEFINED && mBac.getLayoutParams() != null) {
			int AdWidth = mBac.getLayoutParams().width;
			int AdHeight = mBac.getLayoutParams().height;
			float density = mBac.getContext().getResources().getDisplayMetrics().density;
			if (AdWidth > 0) AdWidth = (int) (AdWidth / density);
			if (AdHeight > 0) AdHeight = (int) (AdHeight / density);
			// When both dimensions are unbounded, for example MATCH_PARENT by WRAP_CONTENT, the
			// result is SMART_BANNER, which adToView lays out with WRAP_CONTENT.
			if (AdWidth <= 0 && AdHeight <= 0) {
				return com.google.android.gms.ads.AdSize.SMART_BANNER;
			} else if ((AdWidth >= 160 || AdWidth <= 0) && (AdHeight >= 600 || AdHeight <= 0)) {
				return com.google.android.gms.ads.AdSize.WIDE_SKYSCRAPER;
			} else if ((AdWidth >= 300 || AdWidth <= 0) && (AdHeight >= 250 || AdHeight <= 0)) {
				return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
			} else if ((AdWidth >= 320 || AdWidth <= 0) && (AdHeight >= 100 || AdHeight <= 0)) {
				return com.google.android.gms.ads.AdSize.LARGE_BANNER;
			} else if ((AdWidth >= 728 || AdWidth <= 0) && (AdHeight >= 90 || AdHeight <= 0)) {
				// A 728x90 dp container fails each earlier test on height, since 90 is below 600,
				// 250 and 100, and stops here.
				return com.google.android.gms.ads.AdSize.LEADERBOARD;
			} else if ((AdWidth >= 468 || AdWidth <= 0) && (AdHeight >= 60 || AdHeight <= 0)) {
				return com.google.android.gms.ads.AdSize.FULL_BANNER;
			} else {
				return com.google.android.gms.ads.AdSize.BANNER;
			}
		} else {
			AdSize size = mBac.getSize();
			if (size == AdSize.BANNER_320x50) {
				return com.google.android.gms.ads.AdSize.BANNER;
			} else if (size == AdSize.BANNER_300x250) {
				return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
			} else if (size == AdSize.BANNER_728x90) {
				return com.google.android.gms.ads.AdSize.LEADERBOARD;
			} else {
				// Any other size, such as 300x50, falls back to the standard banner.
				return com.google.android.gms.ads.AdSize.BANNER;
			}
		}
	}

	@Override
	public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
		// Actions that arrive before the first load or after DESTROY are ignored. After DESTROY,
		// the next loadNextAd creates a fresh view.
		if(adView == null) return;
		switch (action) {
			case PAUSE:
				adView.pause();
				break;
			case RESUME:
				adView.resume();
				break;
			case DESTROY:
				destroy();
				break;
		}
	}

	private void destroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	@Override
	void adToView() {
		// Nothing is added if the view was destroyed before this posted call ran.
		if(adView == null) return;
		LinearLayout.LayoutParams params;
		// Fixed sizes are in dp and are converted to pixels; for example, MEDIUM_RECTANGLE 300x250
		// at density 3.0 gives 900x750 px.
		if (adView.getAdSize().equals(com.google.android.gms.ads.AdSize.SMART_BANNER)) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			float density = mBac.getContext().getResources().getDisplayMetrics().density;
			params = new LinearLayout.LayoutParams(
					(int)(adView.getAdSize().getWidth()*density), (int)(adView.getAdSize().getHeight()*density));
		}
		mBac.addView(adView, params);
	}
}
