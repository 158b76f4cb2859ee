package co.welvito.requests;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import co.welvito.common.GDPRUserConsent;
import co.welvito.common.TypeConverter;
import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;

import java.util.Scanner;

/**
 * Builds the service URLs: scheme://host/sdk/{version}/{service}?platform=android&bundle={package}
 * &mask={ad type mask}, for the services "settings" (+plugin, gdpr_consent, then adid, click_id),
 * "inhouse" (+gdpr_consent, adid), "ad" (RTB), "log" and "stat" (built by AdTypeInitializer).
 * Host and scheme are the app's manifest meta-data "welvito.sdk.host" and "welvito.sdk.scheme"
 * (default "https").
 */
public final class RequestManager {

    /**
     * Shared by all callers and overwritten by each loadMetadata call.
     */
    private static String scheme = "https";
    private static String host;

    public static String getScheme() {
        return scheme;
    }

    public static String getHost() {
        return host;
    }

    public static String getVersion() {
        return WelviTo.VERSION;
    }

    /**
     * Read on every URL built, so getScheme and getHost, which take no Context, return what the
     * last request used.
     */
    private static void loadMetadata(Context context) {
        try {
            ApplicationInfo ai =
                    context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // An app without meta-data has a null bundle; the NullPointerException below is
            // caught, and scheme and host keep their previous values.
            String value = bundle.getString("welvito.sdk.scheme");
            scheme = (value == null) ? "https" : value;
            host = bundle.getString("welvito.sdk.host");
            // Only logged: the URL is still built, with a null authority.
            if (host == null) {
                Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: welvito.sdk.host");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("WelviToSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }

    /**
     * Fetches the ad network settings for the types in adTypeMask. sdkKey is "clientId:clientSecret",
     * sent as basic auth.
     */
    public static void getCredentials(WelviToContext aContext, String sdkKey, int adTypeMask, ServerRequestCallback listener) {
        // "id:secret" gives clientId "id" and clientSecret "secret"; with "a:b:c" the "c" is
        // dropped. A key without a colon, or an empty one, throws NoSuchElementException from
        // next().
        Scanner scanner = new Scanner(sdkKey);
        scanner.useDelimiter(":");
        String clientId = scanner.next();
        String clientSecret = scanner.next();
        scanner.close();

        String url = formActualCredentialsUrl(aContext.getContext(), adTypeMask, "settings",
                aContext.getSdkPlugin().getName(),
                aContext.getGdprUserConsent() != GDPRUserConsent.NOT_CONSENT);

        // Runs on the thread pool rather than AsyncTask's serial default, so one slow request does
        // not hold up the others.
        new JsonLoader(aContext, listener, url, clientId, clientSecret)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * URL of a settings service; plugin is left out when null. Consent is sent as 1 or 0.
     */
    public static String formActualCredentialsUrl(Context context, int adTypeMask, String service, String plugin, boolean gdprConsent) {
        Uri.Builder builder = baseUrlBuilder(context, service, adTypeMask);
        if (plugin != null) {
            builder.appendQueryParameter("plugin", plugin);
        }
        // For example, true gives gdpr_consent=1.
        builder.appendQueryParameter("gdpr_consent", String.valueOf(gdprConsent ? 1 : 0));
        return builder.build().toString();
    }

    /**
     * Same as the mask form, with the type name turned into its mask, e.g. "banner" gives 32.
     */
    public static Uri.Builder baseUrlBuilder(Context context, String path, String adType) {
        return baseUrlBuilder(context, path, TypeConverter.getMaskForType(adType));
    }

    /**
     * The builder already holds a query, so callers may append "&amp;..." to the built URL.
     */
    public static Uri.Builder baseUrlBuilder(Context context, String path, int adTypeMask) {
        // Meta-data is read again for each URL, so a changed manifest value takes effect on the
        // next request.
        loadMetadata(context);
        return (new Uri.Builder())
                .scheme(getScheme())
                .encodedAuthority(getHost())
                .appendPath("sdk")
                .appendPath(getVersion())
                .appendPath(path)
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("bundle", context.getPackageName())
                .appendQueryParameter("mask", String.valueOf(adTypeMask));
    }
}
