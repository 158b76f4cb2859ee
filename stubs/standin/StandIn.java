/*
 * Stand-in helper shared by the ad network stand-ins in stubs/ (not part of any SDK): the stand-ins
 * post their callbacks to the main looper and open their ads' click targets through it, and a
 * test's own call may make one network's loads fail.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class StandIn {
    private static final Set<String> failing = new HashSet<>();

    private StandIn() {
    }

    /** For tests only: from now on every load of {@code network} fails (or succeeds again). */
    public static synchronized void failLoads(String network, boolean fail) {
        if (fail) {
            failing.add(network);
        } else {
            failing.remove(network);
        }
    }

    /** For tests only: every network's loads succeed again. */
    public static synchronized void reset() {
        failing.clear();
    }

    public static synchronized boolean loadFails(String network) {
        return failing.contains(network);
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Opens an ad's click target, as the networks' SDKs do on a click. */
    public static void openClickTarget(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
