/*
 * Loads myTarget native ads for one slot and reports each result, wrapped as MyTargetNativeAd,
 * through the base class's success path or the load listener. The constructor passes GDPR consent
 * to myTarget when the app's context says GDPR applies. loadAd creates the SDK ad with age and
 * gender targeting and registers this provider as its listener. nativeAd marks a pending request
 * and is cleared by onLoad or onNoAd, while welviToNativeAd holds the last loaded ad so onClick
 * can forward SDK clicks to it.
 */
package co.welvito.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;

import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetPrivacy;
import com.my.target.nativeads.banners.NativePromoBanner;

public final class MyTargetNativeAdProvider extends NativeAdProvider implements com.my.target.nativeads.NativeAd.NativeAdListener {
	private String slotId;
	private com.my.target.nativeads.NativeAd nativeAd;
	private NativeAd welviToNativeAd;

	static boolean isProviderInstalled() {
		try {
			Class.forName("com.my.target.nativeads.NativeAd");
			return true;
		} catch (ClassNotFoundException ignored) {
		}
		return false;
	}

	protected MyTargetNativeAdProvider(final Context context, final Integer id, final AdProviderDTO provider, final NativeAdsManager nativeAdsManager, final OnAdLoadListener onAdLoadListener) {
		super(context, id, provider, nativeAdsManager, onAdLoadListener);

		// Unlike the other providers, the slot comes from the app id rather than the app key, and
		// loadAd parses it as an integer.
		slotId = provider.getAppId();

		WelviToContext welviToContext = nativeAdsManager.getWelviToContext();
		if (welviToContext.isGDPRApplicable()) {
			// Only GDPRUserConsent.CONSENT counts as consent, and any other value is passed as no
			// consent; when GDPR does not apply, nothing is set.
			MyTargetPrivacy.setUserConsent(welviToContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
		}
	}

	@Override
	public void loadAd(int count) {
		if (slotId == null || slotId.length() == 0) {
			onAdLoadListener.onLoadAdFailed("MyTarget native load fail. SLOT_ID is empty", this);
			return;
		}

		// A pending request blocks new ones until onLoad or onNoAd clears the field.
		if (nativeAd != null) {
			onAdLoadListener.onLoadAdFailed("MyTarget is already instantiated", this);
			return ;
		}

		nativeAd = new com.my.target.nativeads.NativeAd(Integer.parseInt(slotId), context);
		CustomParams params = nativeAd.getCustomParams();
		WelviToContext welviToContext = nativeAdsManager.getWelviToContext();
		String age = welviToContext.getTargetingParam("age");
		String gender = welviToContext.getTargetingParam("gender");
		if (age != null) {
			// An age that is not a plain integer is left unset, like an unknown gender.
			try {
				params.setAge(Integer.parseInt(age));
			} catch (NumberFormatException ignore) {
			}
		}
		if (gender != null) {
			// 1 = male, 2 = female
			if (gender.equals("male")) {
				params.setGender(1);
			} else if (gender.equals("female")) {
				params.setGender(2);
			}
		}

		nativeAd.setListener(this);
		nativeAd.load();
	}

	@Override
	public void onLoad(@NonNull NativePromoBanner nativePromoBanner, @NonNull com.my.target.nativeads.NativeAd ad) {
		welviToNativeAd = new MyTargetNativeAd(context, ad);
        adLoadSuccess(getAds(welviToNativeAd));
        // The reference is dropped so a later loadAd can start; the ad keeps this provider as its
        // listener, so its clicks still reach onClick.
        nativeAd = null;
	}

	@Override
	public void onNoAd(String reason, com.my.target.nativeads.NativeAd ad) {
		// The SDK's reason is passed on after a prefix; unlike the other providers, there is no
		// separate "No Fill" message.
		onAdLoadListener.onLoadAdFailed("MyTarget: " + reason, this);
        nativeAd = null;
	}

	@Override
	public void onClick(com.my.target.nativeads.NativeAd ad) {
		// welviToNativeAd is replaced on each load, so clicks go to the most recent wrapper
		// whichever SDK ad reported them.
		if (welviToNativeAd != null)
			welviToNativeAd.displayAndHandleClick(context);
	}

	@Override
	public void onShow(com.my.target.nativeads.NativeAd ad) {

	}

	@Override
	public void onVideoComplete(com.my.target.nativeads.NativeAd ad) {

	}

	@Override
	public void onVideoPause(com.my.target.nativeads.NativeAd ad) {

	}

	@Override
	public void onVideoPlay(com.my.target.nativeads.NativeAd ad) {

	}
}
