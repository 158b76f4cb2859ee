/*
 * Base class for real-time-bidding ads. load starts from the subclass's URL builder and adds
 * device, network, location and consent parameters plus the raw options string. It authenticates
 * with HTTP Basic from the "user:pass" key, sends the GET request asynchronously and parses the
 * JSON reply into an Ad. Subclasses supply createUriBuilder and receive the loadSuccess,
 * loadFailed, trackImpression and click hooks. The loaded ad lives in mAd, which completeLoad
 * sets, clearAd empties and isReadyToShow tests. The context is held only weakly, and load reports
 * failure once it has been collected.
 */
package co.welvito.ads.rtb;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import co.welvito.requests.AsyncHttpRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class RTBAd {

    private String mKey;
    private String mOptions;
    /**
     * The weak reference keeps the ad object from holding an Activity alive; getContext may
     * therefore return null.
     */
    private WeakReference<Context> mRefContext;
    private Ad mAd;
    private Location mLocation;
    /**
     * Sent as gdpr_consent=1 unless setGdprConsent(false) has been called.
     */
    private boolean gdprConsent = true;

    RTBAd(Context context, String key, String options) {
        super();
        mRefContext = new WeakReference<>(context);
        mKey = key;
        mOptions = options;
    }

    public void setGdprConsent(boolean value) {
        gdprConsent = value;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    Context getContext() {
        return mRefContext.get();
    }

    String getKey() {
        return mKey;
    }

    Ad getAd() {
        return mAd;
    }

    void clearAd() {
        mAd = null;
    }

    public void load() {
        Context context = mRefContext.get();
        if (context == null) {
            loadFailed("context is null");
            return;
        }

        // The subclass builder runs first and may have side effects, such as InterstitialAd
        // recording the screen orientation.
        Uri.Builder builder = createUriBuilder(context);

        String osVersion = Build.VERSION.RELEASE;

        String model = Build.MODEL;

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        // Both values are sent as float strings, e.g. a densityDpi of 440 becomes "440.0" and a
        // density of 2.75 becomes "2.75".
        float ppi = context.getResources().getDisplayMetrics().densityDpi;
        float pxratio = context.getResources().getDisplayMetrics().density;

        // A three-letter code, e.g. "eng" for English.
        String language =Locale.getDefault().getISO3Language();

        builder.appendQueryParameter("androidid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        builder.appendQueryParameter("osv", osVersion);
        builder.appendQueryParameter("model", model);
        builder.appendQueryParameter("devw", String.valueOf(screenWidth));
        builder.appendQueryParameter("devh", String.valueOf(screenHeight));
        builder.appendQueryParameter("ppi", String.valueOf(ppi));
        builder.appendQueryParameter("pxratio", String.valueOf(pxratio));
        builder.appendQueryParameter("js", "1");
        builder.appendQueryParameter("language", language);

        String pkg = context.getApplicationContext().getPackageName();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
        } catch (java.lang.RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a PackageManager, both carrier and connection type are left out of the request.
        if (pm != null) {
            // --- carrier
            if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, pkg) == PackageManager.PERMISSION_GRANTED) {
                // If the SIM operator name is null or empty, the network operator name is used;
                // that may still be empty and is sent as it is.
                String carrierName = telephonyManager.getSimOperatorName();
                if (carrierName == null || carrierName.length() == 0) {
                    carrierName = telephonyManager.getNetworkOperatorName();
                }

                builder.appendQueryParameter("carrier", carrierName);
            }

            // --- connection type
            if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, pkg) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null) {
                    // Mapping: Wi-Fi gives 2; GPRS, EDGE, 1xRTT, iDEN and CDMA give 4; UMTS, HSPA,
                    // EVDO and eHRPD subtypes give 5; LTE gives 6; any other mobile subtype gives
                    // 3. Network types other than Wi-Fi and mobile keep 0, e.g. an HSPA mobile
                    // link sends connectiontype=5.
                    String connectionType = "0"; // unknown

                    switch (netInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            connectionType = "2";
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            switch (netInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                    connectionType = "4";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    connectionType = "5";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    connectionType = "6";
                                    break;
                                default:
                                    connectionType = "3";
                            }
                            break;
                    }

                    builder.appendQueryParameter("connectiontype", connectionType);
                }
            }
        }

        // Latitude and longitude are sent only after setLocation has been given a non-null
        // location.
        if (mLocation != null) {
            builder.appendQueryParameter("lat", String.valueOf(mLocation.getLatitude()));
            builder.appendQueryParameter("lon", String.valueOf(mLocation.getLongitude()));
        }

        builder.appendQueryParameter("gdpr_consent", String.valueOf(gdprConsent ? 1 : 0));

        final String requestUrl;

        // Options are appended raw after "&" without encoding, e.g. "a=1&b=2" gives
        // "...&gdpr_consent=1&a=1&b=2"; a blank or null value adds nothing.
        if (mOptions != null && mOptions.trim().length() > 0) {
            requestUrl = builder.build().toString() + "&" + mOptions;
        } else {
            requestUrl = builder.build().toString();
        }

        final Map<String, String> headers = new HashMap<String, String>();
        // Key must be "user:pass"; with no colon the load fails.
        if (mKey != null) {
            // The key is split on ":" and only the first two tokens are kept, e.g. "u:p" and
            // "u:p:x" both give "u:p", which is base64-encoded after "Basic ". A null key sends no
            // Authorization header.
            Scanner s = new Scanner(mKey);
            s.useDelimiter(":");
            String user = s.next();
            if (!s.hasNext()) {
                loadFailed("Key is not in the user:pass form");
                return;
            }
            String pass = s.next();
            s.close();

            String userPass = user + ":" + pass;
            String basicAuth = "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
            headers.put("Authorization", basicAuth);
        }

        // On success the response body goes to completeLoad; on error the body, not the message,
        // becomes the loadFailed text.
        AsyncHttpRequest.executeRequest(context, "GET", requestUrl, headers, null, new AsyncHttpRequest.ResponseHandler() {

            @Override
            public void onSuccess(int code, String data) {
                completeLoad(data);
            }

            @Override
            public void onError(int code, String data, String message) {
                loadFailed(data);
            }

        });

    }

    /**
     * Succeeds only when status is "ok" and an "ad" object is present. Any other reply fails with
     * its status in the message, and a JSONException raised here is reported as invalid json. A
     * failed load leaves any earlier mAd in place.
     */
    private void completeLoad(String data) {

        try {
            JSONObject objectResponse = new JSONObject(data);

            String status = objectResponse.optString("status");
            JSONObject adContent = objectResponse.optJSONObject("ad");

            if (status.equals("ok") && adContent != null) {
                mAd = new Ad(adContent);

                loadSuccess(mAd.getProviderId());
            } else {
                loadFailed(String.format("There is no data downloaded, status: %s", status));
            }
        } catch (JSONException e) {
            loadFailed("There is no data downloaded, status: invalid json");
        }
    }

    public boolean isReadyToShow() {
        return mAd != null;
    }

    /**
     * Opens the URL with an ACTION_VIEW intent through the weakly held context, which must still
     * exist.
     */
    void openClickUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getContext().startActivity(i);
    }

    abstract Uri.Builder createUriBuilder(Context context);

    abstract void loadSuccess(int providerId);

    abstract void loadFailed(String error);

    abstract void trackImpression();

    abstract void click();

}
