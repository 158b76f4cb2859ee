package co.welvito.logger;

import android.net.Uri;

import co.welvito.common.WelviToContext;
import co.welvito.requests.AsyncHttpRequest;
import co.welvito.requests.RequestManager;

import java.util.UUID;

/**
 * Reports ad events (show, failure, click) of one ad type to the service's "log" path. Every event
 * sent through one instance carries the same session id, so the events of one show attempt can be
 * told apart from the next.
 */
public class LogApi {
    private WelviToContext aContext;
    private String adType;
    private String sessionId;

    public LogApi(WelviToContext aContext, String adType) {
        this.aContext = aContext;
        this.adType = adType;
        // A random UUID for each instance; it stays the same for the instance's lifetime.
        this.sessionId = UUID.randomUUID().toString();
    }

    /**
     * Sends one event through a new instance, so it gets a session of its own.
     */
    public static void send(WelviToContext aContext, String adType, boolean success, boolean click, int providerIndex, int providerId, int rtbProviderId, int code, String message, String suffix) {
        // The event is sent with no zone. The suffix still goes after the session id of this new
        // instance.
        new LogApi(aContext, adType).send(success, click, providerIndex, providerId, rtbProviderId, null, code, message, suffix);
    }

    public void send(boolean success, boolean click, int providerIndex, int providerId, int rtbProviderId, int code, String message) {
        send(success, click, providerIndex, providerId, rtbProviderId, null, code, message, null);
    }

    public void send(boolean success, boolean click, int providerIndex, int providerId, int rtbProviderId, String zone, int code, String message) {
        send(success, click, providerIndex, providerId, rtbProviderId, zone, code, message, null);
    }

    /**
     * The suffix is appended to the session id and marks an extra event of the same session. Zone,
     * message and suffix are left out when null.
     */
    public void send(boolean success, boolean click, int providerIndex, int providerId, int rtbProviderId, String zone, int code, String message, String suffix) {
        Uri.Builder builder = RequestManager.baseUrlBuilder(aContext.getContext(), "log", adType);
        // With session "abc" and suffix "-x" the sid is "abc-x". Without a suffix it is the bare
        // session id.
        builder.appendQueryParameter("sid", suffix == null ? sessionId : sessionId + suffix)
                .appendQueryParameter("success", success ? "1" : "0")
                .appendQueryParameter("click", click ? "1" : "0")
                .appendQueryParameter("index", String.valueOf(providerIndex))
                .appendQueryParameter("provider_id", String.valueOf(providerId))
                .appendQueryParameter("rtb_provider_id", String.valueOf(rtbProviderId))
                .appendQueryParameter("code", String.valueOf(code));
        if (zone != null) {
            builder.appendQueryParameter("zone", zone);
        }
        if (message != null) {
            builder.appendQueryParameter("message", message);
        }

        // PUT with no body: every field is in the query string. A failure is only logged, so a
        // lost event is not sent again.
        AsyncHttpRequest.executeRequest("PUT", builder.build().toString(), null,
                new AsyncHttpRequest.ResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String data) {
                        AdsATALog.d("Log was sent");
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage, String rawData) {
                        AdsATALog.d("Log was not sent: " + errorMessage);
                    }
                });
    }
}
