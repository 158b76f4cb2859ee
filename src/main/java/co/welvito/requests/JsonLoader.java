/*
 * Fetches a JSON response in the background and routes it to a ServerRequestCallback.
 * doInBackground extends the URL with the advertising id and an in-house click id, sends HTTP
 * Basic credentials and, when available, the installed-providers JSON as the body, and parses the
 * body only on status 200. onPostExecute then maps a null result to an HTTP error, and a parsed
 * object to success or to a ServerResponseStatus chosen from its status field.
 */
package co.welvito.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import co.welvito.common.WelviToContext;
import co.welvito.common.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonLoader extends AsyncTask<String, String, JSONObject> {
    private WelviToContext aContext = null;
    private Context context;
    private String serviceUrl;
    private ServerRequestCallback listener;
    private int statusCode;
    private String userId;
    private String userPassword;

    /**
     * Reads the Android Context from the WelviToContext, so aContext must be non-null here.
     */
    public JsonLoader(WelviToContext aContext, ServerRequestCallback listener, String serviceUrl, String userId, String userPassword) {
        this.aContext = aContext;
        this.context = aContext.getContext();
        this.serviceUrl = serviceUrl;
        this.listener = listener;
        this.userId = userId;
        this.userPassword = userPassword;
    }

    public JsonLoader() {}

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // A null result covers every handled failure in doInBackground: a non-200 status, an I/O
        // error or a body that is not valid JSON. Example: status 200 with an HTML body is
        // reported as http status code: 200.
        if (json == null) {
            String error = String.format("There is no data downloaded, http status code: %d", statusCode);
            listener.onTaskError(error, ServerResponseStatus.HTTP_CODE_ERROR);
        } else {
            // optString gives an empty string when status is missing. That case falls to
            // STATUS_UNKNOWN below, as does any status text not listed in the switch.
            String status = json.optString("status");
            if (status.equals("ok")) {
                listener.onTaskDone(json);
            } else {
                ServerResponseStatus responseStatus = ServerResponseStatus.STATUS_UNKNOWN;
                switch (status) {
                    case "banned":
                        responseStatus = ServerResponseStatus.STATUS_BANNED;
                        break;
                    case "secret mismatch":
                        responseStatus = ServerResponseStatus.STATUS_SECRET_MISMATCH;
                        break;
                    case "missing app_id":
                        responseStatus = ServerResponseStatus.STATUS_MISSING_APP_ID;
                        break;
                    case "platform (android) mismatch":
                        responseStatus = ServerResponseStatus.STATUS_PLATFORM_ANDROID_MISMATCH;
                        break;
                    case "bundle (test) mismatch":
                        responseStatus = ServerResponseStatus.STATUS_BUNDLE_TEST_MISMATCH;
                        break;
                }

                String error = String.format("There is no data downloaded, status: %s", status);
                listener.onTaskError(error, responseStatus);
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener.onTaskError("Task was Cancelled", ServerResponseStatus.CANCELED);
        super.onCancelled();

    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection urlConnection = null;

        try {
            // The id is stored on the WelviToContext before it is appended, so later code can read
            // it. The URL must already have a query, since the added parameters start with &.
            String adId = AsyncHttpRequest.getAdId(context);
            if (adId != null) {
                if (aContext != null) {
                    aContext.setAdId(adId);
                }
                serviceUrl += "&adid=" + adId;
            }

            // The click id is added only when it is non-empty.
            String clickId = Utilities.getInHouseClickId(context);
            if (clickId != null && clickId.length()!=0) {
                serviceUrl += "&click_id=" + clickId;
            }

            URL url = new URL(serviceUrl);
            // Builds an HTTP Basic header from userId:userPassword, and NO_WRAP keeps the Base64
            // text on the single line a header value needs. A null id or password becomes the text
            // null in the credentials.
            String userCredentialsHeaderContent = userId + ":" + userPassword;
            String encodeCredentialsHeader = "Basic " + Base64.encodeToString(userCredentialsHeaderContent.getBytes(), Base64.NO_WRAP);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty ("Authorization", encodeCredentialsHeader);

            // The provider list is written as the request body before the response code is read.
            // When it is null, no body is sent.
            String jsonString = Utilities.getInstalledProvidersJson(aContext.getContext());
            if (jsonString != null) {
                urlConnection.setDoOutput(true);
                OutputStreamWriter dStream = new OutputStreamWriter(urlConnection.getOutputStream());
                dStream.write(jsonString);
                dStream.close();
            }

            statusCode = urlConnection.getResponseCode();

            Log.v("===HTTPREQUEST", "httpStatus " + statusCode);

            // Other statuses return null without reading the body, which leaves statusCode for the
            // error message.
            if (statusCode == 200) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String text = getResponseText(in);
                return new JSONObject(text);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException exception) {
            exception.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }
    /**
     * Joins lines with their line breaks dropped. An I/O error returns the text read so far.
     */
    private static String getResponseText(InputStream inStream) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
