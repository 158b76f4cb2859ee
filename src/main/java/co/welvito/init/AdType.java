package co.welvito.init;

/**
 * Ad type names, as the SDK and the service spell them. Each has a bitmask in WelviTo.MASK_*.
 */
public interface AdType {
    String IMAGE = "image";
    String VIDEO = "video";
    String INTERSTITIAL = "interstitial";
    /**
     * The service value is "reward", not "rewarded".
     */
    String REWARDED = "reward";
    String NATIVE = "native";
    String BANNER = "banner";
    String AUDIO = "audio";
}
