/* Stand-in for the Vungle SDK 6.x (not the real library): only the members this project calls. */
package com.vungle.warren;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

/**
 * Init always succeeds; each loadAd fills its placement (or fails when the test says so) and a
 * play uses the placement up, reporting start, then a completed end.
 */
public final class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static boolean initialized;
    private static Consent consent;
    private static final Set<String> loaded = new HashSet<>();

    private Vungle() {
    }

    public static void init(Collection<String> placements, String appId, Context context, final InitCallback callback) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consent = status;
    }

    public static void loadAd(final String id, final LoadAdCallback callback) {
        final boolean fails = StandIn.loadFails("vungle");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    callback.onError(id, new Throwable("stand-in: no fill for placement " + id));
                } else {
                    loaded.add(id);
                    callback.onAdLoad(id);
                }
            }
        });
    }

    public static boolean canPlayAd(String id) {
        return loaded.contains(id);
    }

    /**
     * Here this plays and reports a completed end even when canPlayAd is false, and ignores the
     * settings; Vungle reports onError for a placement without a loaded ad.
     */
    public static void playAd(final String id, AdConfig settings, final PlayAdCallback listener) {
        loaded.remove(id);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdStart(id);
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdEnd(id, true, false);
            }
        });
    }
}
