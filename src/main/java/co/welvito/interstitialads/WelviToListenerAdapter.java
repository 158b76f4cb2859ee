package co.welvito.interstitialads;

/**
 * Turns interstitial callbacks into the generic events of SingleListenerAdapterBase. The provider
 * name is dropped, and only a load failure passes on the error.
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
	public void onFirstInterstitialLoad(String adType, String provider) {
		 loadSuccess();
	}

	@Override
	public void onInterstitialStarted(String adType, String provider) {
		start();
	}

	@Override
	public void onInterstitialClicked(String adType, String provider) {
		click();
	}

	@Override
	public void onInterstitialClosed(String adType, String provider) {
		close();
	}

	@Override
	public void onInterstitialFailLoad(String adType, String error) {
		loadFail(error);
	}

	@Override
	public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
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
