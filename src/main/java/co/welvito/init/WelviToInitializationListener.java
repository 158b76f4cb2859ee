package co.welvito.init;

/**
 * Result of WelviTo.initializeSDK. Both methods receive the ad type mask that was requested.
 */
public interface WelviToInitializationListener {
    void onInitializationSuccess(int adTypeMask);

    void onInitializationFail(int adTypeMask);
}
