package co.welvito.requests;

import org.json.JSONObject;

/**
 * Result of a JsonLoader request, delivered on the UI thread.
 */
public interface ServerRequestCallback {
    void onTaskDone(JSONObject result);

    /**
     * Called instead of onTaskDone; status separates a transport or HTTP failure from a 200
     * response that was refused.
     */
    void onTaskError(String error, ServerResponseStatus status);
}
