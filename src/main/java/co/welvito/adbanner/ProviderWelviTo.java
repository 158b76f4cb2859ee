/*
 * Banner provider for the SDK's own RTB view, acting as that view's event listener. init builds
 * the BannerAdView with location, GDPR consent, size, and the SDK key plus provider options, then
 * loads. Loads, failures and clicks come back through onAdLoad, onAdFailedToLoad and onAdClicked
 * and go to the base class. The id passed to onAdLoad is kept for getRtbProviderId.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.widget.LinearLayout;

import co.welvito.ads.rtb.BannerAdEventListener;
import co.welvito.ads.rtb.BannerAdView;
import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;
import co.welvito.init.WelviTo;

import java.util.HashSet;
import java.util.Set;

public class ProviderWelviTo extends BannerProviderBase implements BannerAdEventListener {

	private BannerAdView mBannerAdView;
	private int rtbProviderId;

	ProviderWelviTo(AdProviderDTO providerDTO) {
		super(providerDTO);
		this.rtbProviderId = 0;
	}

	@Override
	public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
		// DESTROY only drops the reference. Afterwards, loadNextAd and adToView do nothing until
		// init runs again.
		if(mBannerAdView == null) return;
		switch (action) {
			case PAUSE:
				break;
			case RESUME:
				break;
			case DESTROY:
				mBannerAdView = null;
				break;
		}
	}

	@Override
	public void loadNextAd() {
		if(mBannerAdView == null) return;
		mBannerAdView.load();
	}

	@Override
	void init(Context context) {
		WelviToContext aContext = WelviTo.getWelviToContextForBanner(mBac.manager);
		float density = mBac.getContext().getResources().getDisplayMetrics().density;
		mBannerAdView = new BannerAdView(mBac.getContext());
		// If latitude and longitude were set by publisher
		Location location = TargetingParam.getLocation(
				aContext.getTargetingParam("latitude"),
				aContext.getTargetingParam("longitude")
		);
		if (location != null) {
			mBannerAdView.setLocation(location);
		}
		// Consent is sent as true only for GDPRUserConsent.CONSENT, and any other value sends
		// false. When GDPR does not apply, nothing is set.
		if (aContext.isGDPRApplicable()) {
			GDPRUserConsent consent = aContext.getGdprUserConsent();
			mBannerAdView.setGdprConsent(consent == GDPRUserConsent.CONSENT);
		}

		mBannerAdView.setSize(getAdSize());
		mBannerAdView.setKey(aContext.getSdkKey(), getProviderDTO().getOptions());
		mBannerAdView.setBannerAdEventListener(this);
		loadNextAd();
	}

	BannerAdView.BannerSize getAdSize() {
		// Only 300x250 has its own size. 320x50 and BANNER_NOT_DEFINED both get 320x50.
		switch (mBac.getSize()) {
			case BANNER_300x250: return new BannerAdView.BannerSize(300, 250);
		}
		return new BannerAdView.BannerSize(320, 50);
	}

	@Override
	void adToView() {
		if(mBannerAdView == null) return;
		// The width fills the container. The height copies the container's layout height, for
		// example 150 px or WRAP_CONTENT, and falls back to WRAP_CONTENT without layout params.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mBac.getLayoutParams() != null ? mBac.getLayoutParams().height : LinearLayout.LayoutParams.WRAP_CONTENT);
		mBac.addView(mBannerAdView, params);
	}

	/**
	 * @return rtb provider id of the last loaded ad
	 */
	@Override
	public int getRtbProviderId() {
		return rtbProviderId;
	}

	@Override
	public Set<AdSize> getSupportedSizes() {
		Set<AdSize> supportedSizes = new HashSet<>();
		supportedSizes.add(AdSize.BANNER_300x250);
		supportedSizes.add(AdSize.BANNER_320x50);
		return supportedSizes;
	}

	@Override
	public void onAdLoad(int rtbProviderId) {
		// Stored before loadSuccess, so the id already belongs to this ad when the manager is
		// notified.
		this.rtbProviderId = rtbProviderId;
		loadSuccess();
	}

	@Override
	public void onAdFailedToLoad(String message) {
		failLoad(message);
	}

	@Override
	public void onAdClicked() {
		click();
	}

	/**
	 * Always true, because no library class is probed.
	 */
	static boolean isProviderInstalled() {
		return true;
	}
}
