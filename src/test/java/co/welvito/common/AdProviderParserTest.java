/*
 * Checks how WelviToContext.prepareProviders reads provider settings JSON per ad type: which
 * networks make it into each type's queue, where each network's credential keys land as app id or
 * app key, per-size banner credentials, and per-provider options, zones, cache and currency
 * settings. Each test builds the JSON with provider(), passes it in once, then reads it back
 * through getProvidersQueues, getProvider and the settings getters.
 */
package co.welvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.welvito.init.WelviTo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs under Robolectric without the SDK test base; JUnit makes a new instance per test, so each
 * test gets a fresh context.
 */
@RunWith(RobolectricTestRunner.class)
public class AdProviderParserTest {

    /** Network, its credentials, then the app id and app key its provider classes read. */
    private static final String[][] NETWORKS = {
            {"AdColony", "{'appId':'i','zoneId':'k'}", "i", "k"},
            {"Google Admob", "{'placementId':'i'}", "i", null},
            {"MyTarget", "{'SLOT_ID':'i'}", "i", null},
            {"StartApp", "{'appId':'i','developerId':'k'}", "i", "k"},
            {"UnityAds", "{'GAME_ID':'i','zone_id':'k'}", "i", "k"},
            {"Smaato", "{'publisherId':'i','spaceId':'k'}", "i", "k"},
            {"Yandex", "{'BLOCK_ID':'i','API_KEY':'k'}", "i", "k"},
            {"Amazon Mobile Ads", "{'key':'k'}", null, "k"},
            {"Vungle", "{'appId':'i','placementId':'k'}", "i", "k"},
            {"Supersonic", "{'appKey':'i'}", "i", null},
            {"Nativex", "{'App ID':'i','Placement':'k'}", "i", "k"},
            {"Facebook", "{'placementId':'k'}", null, "k"},
            {"MoPub", "{'ADUNIT_ID':'k'}", null, "k"},
            {"Tapjoy", "{'SDKKey':'i','PlacementName':'k'}", "i", "k"},
            {"Ogury", "{'ApiKey':'i','AdUnitID':'k'}", "i", "k"},
            {"Instreamatic", "{'slotId':'i','region':'k'}", "i", "k"},
    };

    /**
     * The context wraps a WelviTo built through ReflectionHelpers.callConstructor, which can reach
     * a constructor the test could not call directly.
     */
    private final WelviToContext context =
            new WelviToContext(ReflectionHelpers.callConstructor(WelviTo.class));

    /**
     * Every provider gets id, ecpm and weight of "1"; putting a null credentials value leaves the
     * key out, as org.json removes the mapping on null.
     */
    private static JSONObject provider(String name, JSONObject credentials) throws Exception {
        return new JSONObject("{'id':'1','ecpm':'1','weight':'1'}")
                .put("name", name).put("credentials", credentials);
    }

    @Test
    public void eachNetworksCredentialsGoWhereItsProvidersReadThem() throws Exception {
        // "interstitial" gets full credentials, "image" (read first) the same less the last one
        JSONArray full = new JSONArray();
        // Each lacking entry drops the last key of its network's credentials, e.g.
        // {'appId':'i','zoneId':'k'} keeps only appId, and one-key networks keep nothing.
        JSONArray lacking = new JSONArray();
        List<String> names = new ArrayList<>();
        for (String[] n : NETWORKS) {
            JSONObject creds = new JSONObject(n[1]);
            full.put(provider(n[0], creds));
            JSONObject less = new JSONObject(n[1]);
            less.remove(lastKey(less));
            lacking.put(provider(n[0], less));
            names.add(n[0]);
        }
        // An unknown network name; the queue check below expects it left out.
        full.put(provider("Nobody", new JSONObject("{'appId':'i'}")));
        // no credentials at all: left out, and the later types are still read
        lacking.put(provider("Google Admob", null));
        // Empty credentials are expected to be kept, unlike the entries missing one key.
        lacking.put(provider("Applovin", new JSONObject()));
        lacking.put(provider("RTB", new JSONObject("{'options':'a=1'}")));
        context.prepareProviders(new JSONObject()
                .put("interstitial", new JSONObject().put("providers", full))
                .put("image", new JSONObject().put("providers", lacking)));

        // The interstitial queue must list the networks in array order, without the unknown name.
        assertEquals(names, context.getProvidersQueues().get("interstitial"));
        for (String[] n : NETWORKS) {
            AdProviderDTO dto = context.getProvider(n[0], "interstitial");
            // A null in a row means that getter must return null for that network.
            assertEquals(n[0], n[2], dto.getAppId());
            assertEquals(n[0], n[3], dto.getAppKey());
            assertNull(n[0], context.getProvider(n[0], "image"));
        }
        assertEquals(Arrays.asList("Applovin", "RTB"), context.getProvidersQueues().get("image"));
        // RTB's options string is read from its credentials into getOptions.
        assertEquals("a=1", context.getProvider("RTB", "image").getOptions());
    }

    /**
     * Returns the key reached last by keys(), or null for an empty object; the lacking setup
     * relies on keys() following insertion order.
     */
    private static String lastKey(JSONObject json) {
        String last = null;
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            last = it.next();
        }
        return last;
    }

    @Test
    public void credentialsBySizeGiveEachBannerSizeItsOwnKey() throws Exception {
        // credentials_by_sizes maps a "WxH" string to credentials read as for the provider itself;
        // getBannerForSize looks them up by width and height.
        context.prepareProviders(new JSONObject().put("banner", new JSONObject().put("providers", new JSONArray()
                .put(provider("Google Admob", new JSONObject("{'placementId':'any','credentials_by_sizes':"
                        + "{'320x50':{'placementId':'small'},'728x90':{'placementId':'wide'}}}")))
                .put(provider("Facebook", new JSONObject("{'placementId':'any','credentials_by_sizes':"
                        + "{'300x250':{'placementId':'box'}}}"))))));

        AdProviderDTO admob = context.getProvider("Google Admob", "banner");
        assertEquals("small", admob.getBannerForSize(320, 50).getAppId());
        assertEquals("wide", admob.getBannerForSize(728, 90).getAppId());
        // For this second network placementId lands in the app key, matching its NETWORKS row.
        assertEquals("box", context.getProvider("Facebook", "banner").getBannerForSize(300, 250).getAppKey());
    }

    @Test
    public void optionsZonesAndCacheSettingsAreRead() throws Exception {
        // opts and zones sit beside credentials on the provider, while cache_size and settings sit
        // on the ad type.
        JSONObject admob = provider("Google Admob", new JSONObject("{'placementId':'i'}"))
                .put("opts", new JSONObject("{'max_shows':3,'inactive_timeout':60}"))
                .put("zones", new JSONObject("{'menu':'z1'}"));
        context.prepareProviders(new JSONObject().put("reward", new JSONObject("{'cache_size':2,"
                + "'settings':{'currency_name':'coins','currency_amount':'5'}}")
                .put("providers", new JSONArray().put(admob))));

        AdProviderDTO dto = context.getProvider("Google Admob", "reward");
        assertEquals(3, dto.getMaxShows());
        assertEquals(60, dto.getInactiveTimeout());
        assertEquals("z1", dto.getZone("menu"));
        // Cache size comes back per type from getWaterfallCacheSettings; the currency getter takes
        // no type, and the amount stays the string "5".
        assertEquals(2, context.getWaterfallCacheSettings().get("reward").getCacheSize());
        assertEquals("coins", context.getCurrencySettings().getName());
        assertEquals("5", context.getCurrencySettings().getValue());
    }
}
