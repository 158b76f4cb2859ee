package co.welvito.interstitialads.rewarded;

/**
 * Reward currency from the server's reward settings; ("", "0") when there are none.
 */
public class RewardedAdValues {

    private String name;
    private String value;

    /**
     * Both fields are set only here; there are no setters.
     */
    public RewardedAdValues(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
