/*
 * Plain data holder for a parsed VAST ad: tracking event names, extension keys and nested
 * MediaFile, Tracking and Creative records. All collections start empty rather than null, so
 * readers can iterate them directly. VASTHelper matches Tracking.event against the
 * TRACKING_EVENT_* names and requests the URLs in impressions and trackingEvents. Each ad holds
 * exactly one Creative.
 */
package co.welvito.ads.rtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VASTAd {
    public static final String TRACKING_EVENT_CREATIVE_VIEW = "creativeView";
    public static final String TRACKING_EVENT_START = "start";
    public static final String TRACKING_EVENT_FIRST_QUARTILE = "firstQuartile";
    public static final String TRACKING_EVENT_MIDPOINT = "midpoint";
    public static final String TRACKING_EVENT_THIRD_QUARTILE = "thirdQuartile";
    public static final String TRACKING_EVENT_COMPLETE = "complete";
    public static final String TRACKING_EVENT_PAUSE = "pause";
    public static final String TRACKING_EVENT_RESUME = "resume";
    public static final String TRACKING_EVENT_REWIND = "rewind";
    public static final String TRACKING_EVENT_SKIP = "skip";

    /**
     * Keys for reading values from the extensions map.
     */
    public static final String EXTENSION_SKIP_TIME = "skipTime";
    public static final String EXTENSION_SKIP_TIME2 = "skipTime2";
    public static final String EXTENSION_LINK_TXT = "linkTxt";
    public static final String EXTENSION_IS_CLICKABLE = "isClickable";
    public static final String EXTENSION_TYPE = "startTime";
    public static final String EXTENSION_START_TIME = "startTime";

    static class MediaFile {
        String url;
        String codec;
        String type;
        double bitrate;
        int width;
        int height;
    }

    static class Tracking {
        /**
         * Compared with equals, so it must match a TRACKING_EVENT_* value exactly, including case.
         */
        String event;  // TRACKING_EVENT_*
        String value;  // url

        Tracking(String event, String value) {
            this.event = event;
            this.value = value;
        }
    }

    static class Creative {
        /**
         * Kept as the raw text from the ad, not parsed into a time value.
         */
        String duration;
        List<String> videoClicks = new ArrayList<String>();
        List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
        List<Tracking> trackingEvents = new ArrayList<Tracking>();
    }

    String adSystem;
    String adTitle;

    /**
     * Each URL here gets one GET request from VASTHelper.trackImpression.
     */
    List<String> impressions = new ArrayList<String>();
    Creative creative = new Creative();

    Map<String, String> extensions = new HashMap<String, String>();
}
