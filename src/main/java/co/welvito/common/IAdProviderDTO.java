package co.welvito.common;

/**
 * Marker for provider settings objects; AdProviderDTO is the one implementation.
 */
public interface IAdProviderDTO {
}
