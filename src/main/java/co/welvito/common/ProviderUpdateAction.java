package co.welvito.common;

/**
 * Lifecycle change forwarded from the host Activity to the provider SDKs.
 */
public enum ProviderUpdateAction {
    PAUSE,
    RESUME,
    DESTROY
}
