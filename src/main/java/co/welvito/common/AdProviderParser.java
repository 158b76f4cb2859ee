/*
 * Reads a server JSON configuration keyed by ad format and fills the shared context with
 * per-format cache settings, an ordered queue of provider names, and one provider record per name
 * and format. parse(JSONObject) walks the fixed format list. For each format present it stores
 * cache settings, registers a fresh queue, may put an in-house entry first, then passes every
 * provider object to parse(String, JSONObject). That method builds the record, checks the
 * credentials needed for that provider name, and returns null to drop the provider. fillCredsSizes
 * adds per-size credentials, and parseCurrencySettings separately reads reward currency values.
 */
package co.welvito.common;

import co.welvito.interstitialads.rewarded.RewardedAdValues;
import co.welvito.logger.AdsATALog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdProviderParser {
    private static final String TAG_PROVIDERS = "providers";
    private static final String TAG_NAME = "name";
    private static final String TAG_OPTIONS = "options";
    private static final String TAG_OPTS = "opts";
    private static final String TAG_ID = "id";
    private static final String TAG_WEIGHT = "weight";
    private static final String TAG_ECPM = "ecpm";
    private static final String TAG_INACTIVE_TIMEOUT = "inactive_timeout";
    private static final String TAG_MAX_SHOWS = "max_shows";
    private static final String TAG_NTHREADS0 = "nthreads0";
    private static final String TAG_NTHREADS = "nthreads";
    private static final String TAG_CACHE_SIZE = "cache_size";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_ZONES = "zones";
    private static final String TAG_CREDENTIALS_BY_SIZES = "credentials_by_sizes";
    private static final String TAG_CREDENTIALS = "credentials";

    /**
     * Shared context set once by the constructor; parse(JSONObject) writes cache settings, queues
     * and provider records into it, and isExistsAndNoEmptyInHouseType reads local storage through
     * it.
     */
    private WelviToContext welvitoContext;

    /**
     * Each entry is both the JSON key looked up and the key under which settings and the queue are
     * stored in the context; formats are processed in this order.
     */
    private static final String types[] = {"banner","image","interstitial","native","reward","video","audio"};

    AdProviderParser(WelviToContext ctx){
        this.welvitoContext = ctx;
    }

    public void parse(JSONObject jsonObj){

        for(int ti=0; ti<types.length; ti++){

            String type = types[ti];

            JSONArray jsonProviders;
            try {
                // getJSONObject throws when the format key is absent, and getJSONArray below
                // throws when "providers" is absent. Either case lands in the catch and skips the
                // format. Cache settings are stored before the providers lookup, so a format with
                // settings but no providers array keeps its settings but gets no queue.
                JSONObject jsonType = jsonObj.getJSONObject(type);
                // optInt yields 0 for any missing field, so an absent cache_size, nthreads0 or
                // nthreads becomes 0.
                CacheSettings cacheSettings = new CacheSettings(
                        jsonType.optInt(TAG_CACHE_SIZE),
                        jsonType.optInt(TAG_NTHREADS0),
                        jsonType.optInt(TAG_NTHREADS)
                );
                welvitoContext.getWaterfallCacheSettings().put(type, cacheSettings);
                jsonProviders = jsonType.getJSONArray(TAG_PROVIDERS);

            } catch (JSONException e) {
                AdsATALog.i(String.format("----------\n#No data for %s type...",type.toUpperCase()));
                continue;
            }

            // The list is put into the context before it is filled, so the appends below land in
            // the stored queue in JSON array order; any earlier queue for this format is replaced.
            List<String> providerQueue = new ArrayList<String>();
            welvitoContext.getProvidersQueues().put(type,providerQueue);

            // Structuring the received data
            AdsATALog.i(String.format("----------\n#Structuring the received %s data...",type.toUpperCase()));

            // The in-house entry heads the queue only when the context enables it and local
            // storage holds a non-empty JSON array for this format.
            if(this.welvitoContext.isInHouseUsed() && this.isExistsAndNoEmptyInHouseType(type)){
                providerQueue.add("InHouse");
                welvitoContext.putProvider("InHouse",type,this.getDefaultInHouseProvider());
                AdsATALog.i("===========\nPROVIDER: InHouse\nType: inhouse Params: --: --");
            }

            // looping through all providers
            for (int i = 0; i < jsonProviders.length(); i++) {
                // A malformed entry, or one missing name, id or ecpm, throws JSONException and is
                // skipped while later entries still load.
                try {
                    JSONObject provider = jsonProviders.getJSONObject(i);

                    String pname = provider.getString(TAG_NAME);
                    AdProviderDTO adProvider = this.parse(pname,provider);
                    // Null means the name is not one of the handled names or its required
                    // credentials are empty, so the provider never enters the queue.
                    if(adProvider != null){
                        providerQueue.add(pname);
                        welvitoContext.putProvider(pname,type,adProvider);
                        // Weight is read with getString only after the provider is added, so a
                        // missing weight loses just this log line; the provider stays registered.
                        AdsATALog.i("===========\nPROVIDER: "+pname+"\nParams: "+provider.getString(TAG_ECPM)+": "+provider.getString(TAG_WEIGHT));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built from fixed values rather than JSON; weight "999" and id AdProvider.ADCELINHOUSE_ID.
     */
    private AdProviderDTO getDefaultInHouseProvider(){
        AdProviderDTO adProvider = new AdProviderDTO();
        adProvider.setProviderId(String.valueOf(AdProvider.ADCELINHOUSE_ID));
        adProvider.setProviderName("InHouse");
        adProvider.setProviderWeight("999");
        return adProvider;
    }

    /**
     * Adds one size entry per key of credentials_by_sizes. A key such as "320x50" splits on "x"
     * into width 320 and height 50. The id and key values are read from the nested object under
     * the field names given. A null field name leaves that value null; a null map adds nothing.
     */
    private void fillCredsSizes(AdProviderDTO adProvider, JSONObject credsSizes, String appIdName, String appKeyName){
        if(credsSizes == null)
            return;
        Iterator<String> iterator = credsSizes.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject sizeObj = credsSizes.optJSONObject(key);
            // keys have the form "<width>x<height>"
            Scanner s = new Scanner(key);
            s.useDelimiter("x");
            int width = Integer.parseInt(s.next());
            int height = Integer.parseInt(s.next());
            s.close();
            String sizeAppId = null;
            String sizeAppKey = null;
            if(appIdName != null)
                sizeAppId = sizeObj.optString(appIdName);
            if(appKeyName != null)
                sizeAppKey = sizeObj.optString(appKeyName);
            adProvider.addSize(width, height, sizeAppId, sizeAppKey);
        }

    }

    /**
     * Common fields come first: id, name and ecpm are required (getString throws), while weight is
     * optional. The record is then completed by the branch whose exact, case-sensitive name
     * matches pname. Each branch reads that provider's own credential keys and returns null when a
     * required one is empty. Two-credential branches need both values non-empty.
     */
    protected AdProviderDTO parse(String pname, JSONObject provider) throws JSONException {

        AdProviderDTO adProvider = new AdProviderDTO();
        adProvider.setProviderId(provider.getString(TAG_ID));
        adProvider.setProviderName(provider.getString(TAG_NAME));
        adProvider.setProviderECPM(provider.getString(TAG_ECPM));
        adProvider.setProviderWeight(provider.optString(TAG_WEIGHT));

        // Sets opts
        JSONObject opts = provider.optJSONObject(TAG_OPTS);
        if (opts != null) {

            // Without an opts object, max shows and inactive timeout are never set; inside opts,
            // optInt gives 0 for a missing field.
            adProvider.setMaxShows(opts.optInt(TAG_MAX_SHOWS));

            adProvider.setInactiveTimeout(opts.optInt(TAG_INACTIVE_TIMEOUT));
        }

        JSONObject jsonCredsSizes = null;
        JSONObject jsonCreds = provider.optJSONObject(TAG_CREDENTIALS);
        if(jsonCreds != null){
            // Per-size credentials are read only from inside a credentials object, so the empty
            // replacement below always yields no sizes.
            jsonCredsSizes = jsonCreds.optJSONObject(TAG_CREDENTIALS_BY_SIZES);
        } else {
            // A provider sent without credentials reads as one with empty credentials.
            jsonCreds = new JSONObject();
        }

        JSONObject jsonCustomZones = provider.optJSONObject(TAG_ZONES);
        // Every zone entry is copied into the record's zone map under its own key.
        if (jsonCustomZones != null) {
            Iterator<String> iterator = jsonCustomZones.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonCustomZones.getString(key);
                adProvider.getZones().put(key, value);
            }
        }

        if(pname.equals("AdColony")){
            String providerAppId = jsonCreds.optString("appId");
            String providerAppKey = jsonCreds.optString("zoneId");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname));
                return null;
            }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            return adProvider;
        }

        if(pname.equals("Google Admob")){
            String adIds = jsonCreds.optString("placementId");

            if(adIds == null || adIds.length() == 0){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(adIds);
            this.fillCredsSizes(adProvider, jsonCredsSizes,"placementId", null);
            return adProvider;
        }

        // This branch needs no credentials and returns the record with only the common fields,
        // opts and zones.
        if(pname.equals("Applovin")){
            return adProvider;
        }

        if(pname.equals("MyTarget")){
            String providerAppId = jsonCreds.optString("SLOT_ID");
            if(providerAppId == null || providerAppId.length() == 0){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }
            adProvider.setAppId(providerAppId);
            this.fillCredsSizes(adProvider, jsonCredsSizes,"SLOT_ID", null);
            return adProvider;
        }

        if(pname.equals("StartApp")){
            String providerAppId = jsonCreds.optString("appId");
            String providerAppKey = jsonCreds.optString("developerId");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            this.fillCredsSizes(adProvider, jsonCredsSizes,"appId", "developerId");
            return adProvider;
        }

        if(pname.equals("UnityAds")){
            String providerAppId = jsonCreds.optString("GAME_ID");
            String providerAppKey = jsonCreds.optString("zone_id");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            this.fillCredsSizes(adProvider, jsonCredsSizes,"GAME_ID", "zone_id");
            return adProvider;
        }

        if(pname.equals("Smaato")){
            String providerAppId = jsonCreds.optString("publisherId");
            String providerAppKey = jsonCreds.optString("spaceId");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            this.fillCredsSizes(adProvider, jsonCredsSizes,"publisherId", "spaceId");
            return adProvider;
        }

        if(pname.equals("Yandex")){
            String providerAppId = jsonCreds.optString("BLOCK_ID");
            String providerAppKey = jsonCreds.optString("API_KEY");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            this.fillCredsSizes(adProvider, jsonCredsSizes,"BLOCK_ID", "API_KEY");
            return adProvider;
        }

        // This branch, and two later ones, set only the app key and pass null as the id field
        // name, so their size entries carry no id.
        if(pname.equals("Amazon Mobile Ads")){
            String providerAppKey = jsonCreds.optString("key");

            if(providerAppKey == null || providerAppKey.length() == 0){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppKey(providerAppKey);
            this.fillCredsSizes(adProvider, jsonCredsSizes,null, "key");
            return adProvider;
        }

        if(pname.equals("Vungle")){
            String providerAppId = jsonCreds.optString("appId");
            String providerAppKey = jsonCreds.optString("placementId");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            return adProvider;
        }

        // The "appKey" credential is stored as the app id here, and no app key is set.
        if(pname.equals("Supersonic")){
            String providerAppId = jsonCreds.optString("appKey");

            if(providerAppId == null || providerAppId.length() == 0){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            return adProvider;
        }

        if(pname.equals("Nativex")){
            String providerAppId = jsonCreds.optString("App ID");
            String providerAppKey = jsonCreds.optString("Placement");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            return adProvider;
        }

        if(pname.equals("Facebook")){
            String providerAppKey = jsonCreds.optString("placementId");
            if(providerAppKey == null || providerAppKey.length() == 0){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }
            adProvider.setAppKey(providerAppKey);
            this.fillCredsSizes(adProvider, jsonCredsSizes,null, "placementId");
            return adProvider;
        }

        if(pname.equals("MoPub")){
            String providerAppKey = jsonCreds.optString("ADUNIT_ID");
            if(providerAppKey == null || providerAppKey.length() == 0){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }
            adProvider.setAppKey(providerAppKey);
            this.fillCredsSizes(adProvider, jsonCredsSizes,null, "ADUNIT_ID");
            return adProvider;
        }

        if(pname.equals("Tapjoy")){
            String providerAppId = jsonCreds.optString("SDKKey");
            String providerAppKey = jsonCreds.optString("PlacementName");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            this.fillCredsSizes(adProvider, jsonCredsSizes,"SDKKey", "PlacementName");
            return adProvider;
        }

        if(pname.equals("Ogury")){
            String providerAppId = jsonCreds.optString("ApiKey");
            String providerAppKey = jsonCreds.optString("AdUnitID");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            return adProvider;
        }

        if(pname.equals("Instreamatic")){
            String providerAppId = jsonCreds.optString("slotId");
            String providerAppKey = jsonCreds.optString("region");

            if((providerAppId == null || providerAppKey == null) || (providerAppId.length() == 0 || providerAppKey.length() == 0)){
                AdsATALog.i(String.format("Provider %s is not configured",pname)); return null; }

            adProvider.setAppId(providerAppId);
            adProvider.setAppKey(providerAppKey);
            return adProvider;
        }

        // The options string is copied as is from the credentials; optString makes it empty when
        // absent.
        if(pname.equals("RTB")){
            adProvider.setOptions(jsonCreds.optString(TAG_OPTIONS));
            return adProvider;
        }

        // Names matching no branch are dropped.
        return null;
    }
    
    /**
     * Returns ("", "0") unless the format object, its settings object, and both currency fields
     * are present. Any JSONException keeps that default. For example,
     * {"reward":{"settings":{"currency_name":"coins","currency_amount":"5"}}} with type "reward"
     * gives ("coins", "5").
     */
    public static RewardedAdValues parseCurrencySettings(JSONObject jsonObj,String type){

        RewardedAdValues values = new RewardedAdValues("","0");
        try {
            JSONObject jsonType = jsonObj.getJSONObject(type);
            JSONObject settings = jsonType.getJSONObject(TAG_SETTINGS);
            values = new RewardedAdValues(settings.getString("currency_name"), settings.getString("currency_amount"));
        } catch (JSONException e) {
        }
        
        return values;
    }

    /**
     * Reads the stored string under "providerInHouseParams_<type>". It returns true only if that
     * string parses as a JSON array with at least one element; empty, absent or unparsable data
     * gives false.
     */
    private Boolean isExistsAndNoEmptyInHouseType(String type){

        String value = Utilities.readStringLocalData(this.welvitoContext.getContext(),String.format("providerInHouseParams_%s",type));
        if(value == null || value.length() == 0)
            return false;
        try {
            JSONArray params = new JSONArray(value);
            if(params.length() == 0)
                return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
