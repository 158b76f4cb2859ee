package co.welvito.inhouse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cached in-house ad, e.g.
 * {"static":{"image_landscape":"..","image_portrait":".."},"video":{"download":".."},
 * "click_url":"..","click_id":"..","store_id":".."}.
 * "static" and "video" may be absent; a "static" object needs both images.
 */
class Ad {

    private Static mStatic;
    private Video mVideo;
    private String mClickUrl;
    private String mClickId;
    private String mStoreId;

    /**
     * getString throws when a "static" object lacks either image, and that fails the whole ad. The
     * other fields use opt* and fall back instead.
     */
    static Ad get(JSONObject json) throws JSONException {
        Ad ad = new Ad();
        JSONObject staticJSON = json.optJSONObject("static");
        if (staticJSON != null) {
            ad.mStatic = new Static(staticJSON.getString("image_landscape"), staticJSON.getString("image_portrait"));
        }
        JSONObject videoJSON = json.optJSONObject("video");
        if (videoJSON != null) {
            // A missing "download" gives "", which InHouseActivity treats as no video.
            ad.mVideo = new Video(videoJSON.optString("download"));
        }
        // optString never returns null, so these getters give "" rather than null for absent keys.
        ad.mClickUrl = json.optString("click_url");
        ad.mClickId = json.optString("click_id");
        ad.mStoreId = json.optString("store_id");
        return ad;
    }

    Static getStatic() {
        return mStatic;
    }

    Video getVideo() {
        return mVideo;
    }

    /**
     * Where a click leads, "" when absent.
     */
    String getClickUrl() {
        return mClickUrl;
    }

    /**
     * Sent by the advertised app in its next settings request, "" when absent.
     */
    String getClickId() {
        return mClickId;
    }

    /**
     * Package name of the advertised app, "" when absent.
     */
    String getStoreId() {
        return mStoreId;
    }

    /**
     * Built only by Ad.get, so both image urls are always set.
     */
    static class Static {
        private String mImageLandscape;
        private String mImagePortrait;

        Static(String imageLandscape, String imagePortrait) {
            mImageLandscape = imageLandscape;
            mImagePortrait = imagePortrait;
        }

        String getImageLandscape() {
            return mImageLandscape;
        }

        String getImagePortrait() {
            return mImagePortrait;
        }
    }

    static class Video {
        private String mDownload;

        Video(String download) {
            mDownload = download;
        }

        String getDownload() {
            return mDownload;
        }
    }

}
