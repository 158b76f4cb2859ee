package co.welvito.common;

/**
 * The user's answer given through WelviTo.setUserConsent; UNDEFINED until then.
 */
public enum GDPRUserConsent {
    /**
     * No answer given yet, which is different from NOT_CONSENT.
     */
    UNDEFINED,
    CONSENT,
    NOT_CONSENT
}
