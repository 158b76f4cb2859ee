/* Stand-in for the Smaato SOMA SDK (not the real library): only the members this project calls. */
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

import standin.StandIn;

/**
 * A load reports ready to show, or failed when a test made the "smaato" loads fail. A show of a
 * ready ad reports will show, then will close. Once destroyed it reports nothing more.
 */
public class Interstitial {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private InterstitialAdListener listener;
    private boolean ready;

    public Interstitial(Context context) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void asyncLoadNewBanner() {
        final boolean fails = StandIn.loadFails("smaato");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                // A destroyed interstitial reports nothing.
                if (listener == null) {
                    return;
                }
                if (fails) {
                    listener.onFailedToLoadAd();
                } else {
                    ready = true;
                    listener.onReadyToShow();
                }
            }
        });
    }

    public boolean isInterstitialReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        final InterstitialAdListener l = listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                l.onWillShow();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                l.onWillClose();
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
