package co.welvito.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import co.welvito.inhouse.provider.WelviToProvider;
import co.welvito.logger.AdsATALog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the SDK: connectivity, its private preferences, detecting provider SDKs and
 * the in-house click id.
 */
public final class Utilities {

    private static final String PREFERENCES_NAME = "WelviToSDK";

    /**
     * Class names probed to tell which ad network SDKs the app ships, with the id reported for
     * each; both come from AdProvider.
     */
    private static final String[] PROVIDER_CLASSES = {
            AdProvider.ADCELINHOUSE_CLASS, AdProvider.ADCOLONY_CLASS, AdProvider.ADMOB_CLASS,
            AdProvider.MYTARGET_CLASS, AdProvider.NATIVEX_CLASS, AdProvider.SMAATO_CLASS,
            AdProvider.STARTAPP_CLASS, AdProvider.SUPERSONIC_CLASS, AdProvider.TAPJOY_CLASS,
            AdProvider.UNITYADS_CLASS, AdProvider.VUNGLE_CLASS, AdProvider.YANDEX_CLASS,
            AdProvider.FACEBOOK_CLASS, AdProvider.MOPUB_CLASS, AdProvider.OGURY_CLASS,
            AdProvider.APPLOVIN_CLASS, AdProvider.AMAZON_CLASS
    };
    /**
     * Pairs with PROVIDER_CLASSES by index, so both arrays must keep the same length and order.
     */
    private static final int[] PROVIDER_IDS = {
            AdProvider.ADCELINHOUSE_ID, AdProvider.ADCOLONY_ID, AdProvider.ADMOB_ID,
            AdProvider.MYTARGET_ID, AdProvider.NATIVEX_ID, AdProvider.SMAATO_ID,
            AdProvider.STARTAPP_ID, AdProvider.SUPERSONIC_ID, AdProvider.TAPJOY_ID,
            AdProvider.UNITYADS_ID, AdProvider.VUNGLE_ID, AdProvider.YANDEX_ID,
            AdProvider.FACEBOOK_ID, AdProvider.MOPUB_ID, AdProvider.OGURY_ID,
            AdProvider.APPLOVIN_ID, AdProvider.AMAZON_ID
    };

    /**
     * Set once the host forwards its Activity onResume through WelviTo.onResume.
     */
    private static boolean isResumeForwarded = false;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No default network gives null, which counts as not connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String readStringLocalData(Context context, String key) {
        // Both the read and the save use the same "WelviToSDK" file, so a key saved here is read
        // back here.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void saveStringLocalData(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but a read in the same process sees the new
        // value at once.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Body of the settings request: {"providers":[ids]} for the networks whose SDK class is
     * present, e.g. {"providers":[7,31]}. Returns null when none is present.
     */
    public static String getInstalledProvidersJson(Context context) {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < PROVIDER_CLASSES.length; i++) {
            try {
                // Only ClassNotFoundException is caught. Any other error while loading the class
                // stops the whole scan.
                Class.forName(PROVIDER_CLASSES[i]);
                ids.put(PROVIDER_IDS[i]);
            } catch (ClassNotFoundException e) {
                // not installed
            }
        }
        // With no SDK present the caller gets null, not {"providers":[]}.
        if (ids.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("providers", ids);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Row of this app in the in-house tracking provider: the last path segment is matched against
     * store_id.
     */
    private static Uri getInHouseTrackingUri(Context context) {
        return Uri.parse("content://" + WelviToProvider.AUTHORITY + "/" + WelviToProvider.APP_PATH
                + "/" + context.getPackageName());
    }

    /**
     * Click id an in-house ad stored for this app, or null when there is none.
     */
    public static String getInHouseClickId(Context context) {
        String clickId = null;
        Cursor cursor = context.getContentResolver().query(getInHouseTrackingUri(context),
                new String[]{WelviToProvider.APP_СLICK}, null, null, null);
        // A null cursor, when the provider gives none, is treated like an empty result.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read; more rows for the same package are ignored.
                clickId = cursor.getString(0);
            }
            cursor.close();
        }
        return clickId;
    }

    /**
     * Drops this app's click id once the service has received it.
     */
    public static void findAndRemoveInHouseClickId(Context context) {
        // Same URI as getInHouseClickId, so only this package's row is deleted.
        context.getContentResolver().delete(getInHouseTrackingUri(context), null, null);
    }

    /**
     * Never reset in this class, so one forwarded resume silences checkActivityLifeCycleSync for
     * the rest of the process.
     */
    public static void onResume() {
        isResumeForwarded = true;
    }

    /**
     * Only logs: ad networks need the host Activity's lifecycle, so a missing onResume is reported.
     */
    public static void checkActivityLifeCycleSync() {
        if (!isResumeForwarded) {
            AdsATALog.i("WARNING: WelviTo.onResume(activity) has not been called. Call WelviTo.onPause, onResume and onDestroy from your Activity.");
        }
    }

    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are compared. LARGE (3) and XLARGE (4) count as
        // tablet; SMALL (1), NORMAL (2) and UNDEFINED (0) do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
