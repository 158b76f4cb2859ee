/*
 * Fires VAST tracking requests for an ad. trackImpression sends a GET to every impression URL and
 * ignores the results. trackEvent sends one to every tracking URL registered for a given event and
 * logs success or error. Each request is asynchronous, and neither method waits for or returns its
 * outcome.
 */
package co.welvito.ads.rtb;

import co.welvito.logger.AdsATALog;
import co.welvito.requests.AsyncHttpRequest;

public class VASTHelper {

    static void trackImpression(VASTAd ad) {
        // A null or empty list sends nothing, and a duplicated URL is requested once per entry.
        if (ad.impressions != null && ad.impressions.size() > 0) {
            for (String url : ad.impressions) {
                AsyncHttpRequest.executeRequest(url, new AsyncHttpRequest.ResponseHandler() {

                    @Override
                    public void onSuccess(int code, String data) {

                    }

                    @Override
                    public void onError(int code, String data, String message) {

                    }

                });
            }
        }
    }

    /**
     * A null ad or creative returns quietly, but event itself must be non-null.
     */
    static void trackEvent(VASTAd ad, final String event) {
        if (ad == null || ad.creative == null || ad.creative.trackingEvents == null)
            return;

        for (VASTAd.Tracking tracking : ad.creative.trackingEvents) {
            // Event names compare case-sensitively against the TRACKING_EVENT_* values; a Tracking
            // without an event attribute matches none.
            if (event.equals(tracking.event)) {
                String url = tracking.value;
                if (url == null)
                    continue;

                // Every matching entry sends its own request, so two entries registered for
                // "start" produce two requests.
                AsyncHttpRequest.executeRequest(url, new AsyncHttpRequest.ResponseHandler() {

                    @Override
                    public void onSuccess(int code, String data) {
                        AdsATALog.d(String.format("RTB AUDIO TRACK EVENT %s SUCCESS", event));
                    }

                    @Override
                    public void onError(int code, String data, String message) {
                        AdsATALog.d(String.format("RTB AUDIO TRACK EVENT %s ERROR: %s", event, data));
                    }

                });
            }
        }
    }

}
