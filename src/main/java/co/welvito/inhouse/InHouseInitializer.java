package co.welvito.inhouse;

import android.app.Activity;
import android.util.Base64;

import co.welvito.common.Utilities;
import co.welvito.logger.AdsATALog;
import co.welvito.requests.AsyncHttpRequest;
import co.welvito.requests.RequestManager;

import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class InHouseInitializer {

    private final int TIMEOUT_SEC = 10;
    private ScheduledExecutorService worker;
    private ScheduledFuture future;
    private WelviToInHouse mInHouse;
    private boolean shouldTryToInitialize;

    public InHouseInitializer(WelviToInHouse mInHouse) {
        this.mInHouse = mInHouse;
    }

    /**
     * Fetches in-house ad settings, or when offline schedules a retry every 10 seconds until a
     * connection appears; each retry re-enters this method.
     */
    public void initializeSDK(final Activity activity, final String sdkKey, final int mask, final boolean gdprConsent) {
        if (!Utilities.isNetworkConnected(activity)) {
            AdsATALog.i("WARNING: Inhouse - There is no internet connection. Timeout 10 seconds");
            // Setting the flag before scheduling lets the pending retry see it; a later online
            // call clears it so a queued retry does nothing.
            shouldTryToInitialize = true;
            tryInitialize(activity, sdkKey, mask, gdprConsent);
        } else {
            shouldTryToInitialize = false;
            getInHouseSettings(activity, sdkKey, mask, gdprConsent);
        }
    }

    private void getInHouseSettings(final Activity activity, final String sdkKey, final int mask, final boolean gdprConsent) {
        // sdkKey must hold at least two ":"-separated parts; with fewer, next() throws
        // NoSuchElementException. Any parts after the second are ignored.
        Scanner scanner = new Scanner(sdkKey);
        scanner.useDelimiter(":");
        String client_id = scanner.next();
        String client_secret = scanner.next();
        scanner.close();

        String credentials = String.format("%s:%s",
                client_id,
                client_secret
        );
        // NO_WRAP keeps the encoded value on one line, since a line break would split the header
        // value.
        String encodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Basic " + encodedCredentials);

        AsyncHttpRequest.executeRequest(
                activity,
                "GET",
                RequestManager.formActualCredentialsUrl(activity, mask, "inhouse", null, gdprConsent),
                headers,
                null,
                new AsyncHttpRequest.ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        try {
                            JSONObject responseJSON = new JSONObject(responseString);
                            // Each ad type present in "ads" replaces its cached array; types
                            // absent from the response keep their earlier cached value.
                            if (responseJSON.has("ads")) {
                                JSONObject ads = responseJSON.getJSONObject("ads");
                                if (ads.has("image")) {
                                    JSONArray result = ads.getJSONArray("image");
                                    Utilities.saveStringLocalData(activity, String.format("providerInHouseParams_%s", "image"), result.toString());
                                }

                                if (ads.has("interstitial")) {
                                    JSONArray result = ads.getJSONArray("interstitial");
                                    Utilities.saveStringLocalData(activity, String.format("providerInHouseParams_%s", "interstitial"), result.toString());
                                }

                                if (ads.has("video")) {
                                    JSONArray result = ads.getJSONArray("video");
                                    Utilities.saveStringLocalData(activity, String.format("providerInHouseParams_%s", "video"), result.toString());
                                }

                                if (ads.has("reward")) {
                                    JSONArray result = ads.getJSONArray("reward");
                                    Utilities.saveStringLocalData(activity, String.format("providerInHouseParams_%s", "reward"), result.toString());
                                }
                            }
                        } catch (Exception e) {
                            AdsATALog.i("ERROR: Inhouse - " + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage, String responseText) {
                        AdsATALog.i("WARNING: Inhouse - " + errorMessage);
                        // A retry is scheduled only when the failure came with no network; server
                        // errors while online are logged and not retried.
                        if (!Utilities.isNetworkConnected(activity)) {
                            AdsATALog.i("WARNING: Inhouse - No connection to the service. Timeout 10 seconds. Reading params from cache.");
                            shouldTryToInitialize = true;
                            tryInitialize(activity, sdkKey, mask, gdprConsent);
                        }
                    }
                }
        );
    }

    private void tryInitialize(final Activity activity, final String sdkKey, final int mask, final boolean gdprConsent) {
        // At most one retry is pending at a time; further offline calls while one is scheduled are
        // dropped.
        if (worker == null && future == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
            future = worker.schedule(new Runnable() {
                @Override
                public void run() {
                    // The fields are cleared before re-entering initializeSDK so that call can
                    // schedule the next retry. Each retry creates a new executor; this one ends
                    // once this task returns.
                    future = null;
                    worker.shutdown();
                    worker = null;
                    if (shouldTryToInitialize) {
                        initializeSDK(activity, sdkKey, mask, gdprConsent);
                    }
                }

            }, TIMEOUT_SEC, TimeUnit.SECONDS);
        }
    }
}
