package co.welvito.interstitialads;

/**
 * Turns interstitial callbacks into the generic events of SingleListenerAdapterBase. The provider
 * name is dropped, and only a load failure passes on the ad type.
 */
public class WelviToListenerAdapter extends SingleListenerAdapterBase implements InterstitialListener {
	private boolean isInitialized = false;
	
	protected static SingleListenerAdapterBase instance;
	protected WelviToListenerAdapter() {}
	
	public void setIsInitialized() {
		isInitialized = true;
	}

	/**
	 * Called when the start failed, so that the next request starts the SDK again.
	 */
	public void resetIsInitialized() {
		isInitialized = false;
	}
	
	public boolean isInitialized() {
		return isInitialized;
	}
	

	@Override
	public void onFirstInterstitialLoad(String providerName, String adType) {
		 loadSuccess();
	}

	@Override
	public void onInterstitialStarted(String providerName, String adType) {
		start();
	}

	@Override
	public void onInterstitialClicked(String providerName, String adType) {
		click();
	}

	@Override
	public void onInterstitialClosed(String providerName, String adType) {
		close();
	}

	@Override
	public void onInterstitialFailLoad(String providerName, String adType) {
		loadFail(adType);
	}

	@Override
	public void onRewardedCompleted(String providerName, String adType, String currencyName) {
		rewardComplete();
	}

	/**
	 * Tells the show listener of the failed show, and returns false so the SDK tries no other
	 * provider for it.
	 */
	@Override
	public boolean onInterstitialFailedToShow(String adType) {
		showFailed();
		return false;
	}

}
