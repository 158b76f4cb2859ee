package co.welvito.adbanner;

import java.util.List;

/**
 * Fills the banner provider list from the server's queue of provider names.
 */
public interface BannerAdProviderPopulateAdapter {

    /**
     * Fills providers in place, from the names in providersToPopulate.
     */
    void populate(List<BannerProvider> providers, List<String> providersToPopulate);
}
