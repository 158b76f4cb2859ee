package co.welvito.ads.rtb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "ad" object of the RTB service answer. Only "provider_id" and "format" are required; the
 * other keys may be absent, and their getters then return null, false or 0.
 */
class Ad {

    private int mProviderId;
    private String mFormat;
    private String mHTML;
    private String mVAST;
    private String mClickUrl;
    private String mAdomain;
    private boolean mZeroOffsets;
    private int mSkip;

    Ad(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException when either required key is missing, so the
        // whole answer is rejected.
        mProviderId = json.getInt("provider_id");
        mFormat = json.getString("format");
        mHTML = getString(json, "html");
        mVAST = getString(json, "vast");
        mClickUrl = getString(json, "click_url");
        mAdomain = getString(json, "adomain");
        // Absent keys give false and 0.
        mZeroOffsets = json.optBoolean("zero_offsets");
        mSkip = json.optInt("skip");
    }

    /**
     * Null for a missing key or a JSON null, where optString would give "" or "null".
     */
    private static String getString(JSONObject json, String name) throws JSONException {
        // isNull is true for a missing key and for a JSON null.
        if (json.isNull(name)) {
            return null;
        }
        // Android's getString coerces a number or boolean value to its text.
        return json.getString(name);
    }

    int getProviderId() {
        return mProviderId;
    }

    String getFormat() {
        return mFormat;
    }

    String getHTML() {
        return mHTML;
    }

    String getVAST() {
        return mVAST;
    }

    String getClickUrl() {
        return mClickUrl;
    }

    String getAdomain() {
        return mAdomain;
    }

    boolean getZeroOffsets() {
        return mZeroOffsets;
    }

    int getSkip() {
        return mSkip;
    }

}
