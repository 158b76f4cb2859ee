/*
 * Abstract base that turns the providers array of one named section into a map keyed by provider
 * name, kept in JSON order; subclasses decide per provider how to build the record or drop it.
 */
package co.welvito.common;

import co.welvito.logger.AdsATALog;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdProviderParserBase {
    protected static final String TAG_PROVIDERS = "providers";
    protected static final String TAG_NAME = "name";
    protected static final String TAG_WEIGHT = "weight";
    protected static final String TAG_ECPM = "ecpm";

    /**
     * A missing section or providers array returns an empty map. A repeated name overwrites the
     * earlier record but keeps its first position, since LinkedHashMap keeps the original
     * insertion order on re-put.
     */
    public LinkedHashMap<String,AdProviderDTO> parse(JSONObject jsonObj, String sectionName){

        LinkedHashMap<String,AdProviderDTO> adProviders = new LinkedHashMap<String, AdProviderDTO>();

        JSONArray jsonProviders;

        try {
            JSONObject jsonSection = jsonObj.getJSONObject(sectionName);
            jsonProviders = jsonSection.getJSONArray(TAG_PROVIDERS);
        } catch (JSONException e) {
            AdsATALog.i(String.format("----------\n#Error parsing %s data...",sectionName.toUpperCase()));
            e.printStackTrace();
            return adProviders;
        }

        // Structuring the received data
        AdsATALog.i(String.format("----------\n#Structuring the received %s data...",sectionName.toUpperCase()));

        // looping through all providers
        for (int i = 0; i < jsonProviders.length(); i++) {
            try {
                JSONObject service = jsonProviders.getJSONObject(i);
                String pname = service.getString(TAG_NAME);
                AdProviderDTO adProvider = this.parse(pname,service);
                if(adProvider != null){
                    // skips providers whose id is not numeric
                    Integer.parseInt(adProvider.getProviderId());
                    adProviders.put(pname,adProvider);
                    // Weight and ecpm are read with getString after the put, so if one is missing
                    // the exception skips only the log line and the provider stays in the map.
                    AdsATALog.i("===========\nPROVIDER: "+pname+"\nParams: "+service.getString(TAG_ECPM)+": "+service.getString(TAG_WEIGHT));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return adProviders;
    }

    /**
     * Returns null to leave the provider out of the map; a JSONException skips only that entry.
     */
    protected abstract AdProviderDTO parse(String pname,JSONObject service) throws JSONException;
}
