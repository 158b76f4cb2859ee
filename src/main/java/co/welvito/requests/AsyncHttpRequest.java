/*
 * Runs HTTP requests one at a time on AsyncTask background threads, in the order they were
 * submitted. The static executeRequest overloads wrap their arguments in an instance and add it to
 * a shared static queue. Only the head of the queue is started, and once its onPostExecute has
 * passed the status and body to the ResponseHandler, it removes itself and starts the new head.
 * The overload that takes a Context also appends an advertising id from getAdId, a helper that
 * JsonLoader reuses.
 */
package co.welvito.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import co.welvito.logger.AdsATALog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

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
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncHttpRequest extends AsyncTask<String, String, String> {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    /**
     * Shared by all instances. The head is the running or next-to-run request, and entries stay
     * here until their onPostExecute removes them.
     */
    private static Queue<AsyncHttpRequest> requests = new LinkedBlockingQueue<>();

    private int statusCode;
    private String method;
    private String serviceUrl;
    private Map<String, String> headers;
    private String content;

    private Context context = null;

    private ResponseHandler listener;
    /**
     * Set before execution starts, so startNextRequest and addRequest never launch the same task
     * twice.
     */
    private boolean isStarted = false;

    private AsyncHttpRequest(String aMethod, String aServiceUrl, Map<String, String> aHeaders, String aContent, Context aContext, ResponseHandler listener) {
        method = aMethod;
        serviceUrl = aServiceUrl;
        headers = aHeaders;
        content = aContent;
        this.listener = listener;
        context = aContext;
    }

    private AsyncHttpRequest(String aMethod, String aServiceUrl, Map<String, String> aHeaders, String aContent, ResponseHandler listener) {
        method = aMethod;
        serviceUrl = aServiceUrl;
        headers = aHeaders;
        content = aContent;
        this.listener = listener;
    }

    /**
     * Synchronized on the queue so two callers cannot both see the head as not started and execute
     * it twice, and a started head makes this a no-op. Serial order comes from the queue, not from
     * the executor chosen below.
     */
    private static void startNextRequest() {
        synchronized (requests) {
            AsyncHttpRequest r = requests.peek();
            if (r != null && !r.isStarted()) {
                r.isStarted = (true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    r.execute();
                }
            }
        }
    }

    /**
     * Peeks before adding, so an empty queue or a head that has not started triggers a start,
     * while a running head leaves the new request waiting. Example: with A running, adding B
     * leaves B queued until A's onPostExecute starts it.
     */
    private static void addRequest(AsyncHttpRequest request) {
        AsyncHttpRequest r = requests.peek();
        requests.add(request);
        if (r==null || !r.isStarted()) {
            startNextRequest();
        }
    }

    private static void removeRequest(AsyncHttpRequest request) {
        requests.remove(request);
    }

    public static void executeRequest(String serviceUrl, ResponseHandler listener) {
        executeRequest(GET, serviceUrl, null, null, listener);
    }

    public static void executeRequest(String method, String serviceUrl, String content, ResponseHandler listener) {
        executeRequest(method, serviceUrl, null, content, listener);
    }

    /**
     * Only this overload keeps the Context, and that is what makes doInBackground append the adid
     * parameter.
     */
    public static void executeRequest(Context context, String method, String serviceUrl, Map<String, String> headers, String content, ResponseHandler listener) {
        AdsATALog.d("AsyncHttpRequest executeRequest");
        addRequest(new AsyncHttpRequest(method, serviceUrl, headers, content, context, listener));
    }

    public static void executeRequest(String method, String serviceUrl, Map<String, String> headers, String content, ResponseHandler listener) {
        AdsATALog.d("AsyncHttpRequest executeRequest");
        addRequest(new AsyncHttpRequest(method, serviceUrl, headers, content, listener));
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    protected void onPostExecute(String result) {
        // Anything but exactly 200 is reported as an error. A request that fails before a response
        // code is read leaves statusCode at 0, so the handler gets HTTP 0 with a null body.
        if ( statusCode == 200 ) {
            listener.onSuccess(statusCode, result);
        } else {
            listener.onError(statusCode, "HTTP " + statusCode, result);
        }
        // Removal must come before startNextRequest. Otherwise the finished task would still be
        // the head, startNextRequest would see it as started, and nothing further would run.
        removeRequest(this);
        startNextRequest();
    }

    @Override
    protected void onCancelled() {
        listener.onError(statusCode, "Task was Cancelled", "");
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... params) {
        AdsATALog.d("AsyncHttpRequest doInBackground");
        HttpURLConnection urlConnection = null;
        isStarted = true;

        try {
            if (context != null) {
                String adId = getAdId(context);
                if (adId != null) {
                    // Appended with &, so the URL is expected to already carry a query string.
                    serviceUrl += "&adid=" + adId;
                }
            }

            URL url = new URL(serviceUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // A non-null body turns on output and is written before the response code is read,
            // because reading the response sends the request.
            if (content != null) {
                urlConnection.setDoOutput(true);
                OutputStreamWriter dStream = new OutputStreamWriter(urlConnection.getOutputStream());
                dStream.write(content);
                dStream.close();
            }

            statusCode = urlConnection.getResponseCode();
            Log.v("===HTTPREQUEST", "httpStatus " + statusCode);

            // Any exception, including HttpURLConnection refusing the input stream for an error
            // status, falls through to return null, and the finally block disconnects any opened
            // connection.
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            return getResponseText(in);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    // helper method to check if play services available
    static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if(result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when Google Play services are unavailable. Otherwise it starts from ANDROID_ID
     * and replaces it with the advertising id when one is returned, keeping ANDROID_ID if the
     * lookup throws. The lookup blocks, and both callers run it from doInBackground.
     */
    static String getAdId(Context context) {
        if (!isGooglePlayServicesAvailable(context)) {
            return null;
        }

        String adId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                adId = adInfo.getId();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return adId;
    }

    /**
     * Concatenates lines without their line breaks, so a body of a, newline, b comes back as ab. A
     * read error returns whatever was read so far.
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

    public interface ResponseHandler {
        void onSuccess(int statusCode, String response);
        void onError(int httpStatus, String errorMessage, String responseText);
    }
}
