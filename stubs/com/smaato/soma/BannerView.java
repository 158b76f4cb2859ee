/* Stand-in for the Smaato SOMA SDK (not the real library): only the members this project calls. */
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * Banner: a plain coloured view. A load tells every added listener SUCCESS, or ERROR when a test
 * made the "smaato" loads fail. Auto reload is only remembered: the stand-in has no timer. A click
 * tells the state listener that the landing page will open.
 */
public class BannerView extends BaseView {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> adListeners = new ArrayList<>();
    private BannerStateListener bannerStateListener;
    private boolean autoReloadEnabled = true;

    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0, 153, 204));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerStateListener != null) {
                    bannerStateListener.onWillOpenLandingPage(BannerView.this);
                }
            }
        });
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    public void setAutoReloadEnabled(boolean enabled) {
        autoReloadEnabled = enabled;
    }

    public void asyncLoadNewBanner() {
        final ReceivedBanner banner = StandIn.loadFails("smaato")
                ? new ReceivedBanner(BannerStatus.ERROR, "No ad available (stand-in)")
                : new ReceivedBanner(BannerStatus.SUCCESS, null);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                // destroy() empties the list, so a destroyed banner reports nothing.
                for (AdListenerInterface listener : new ArrayList<>(adListeners)) {
                    listener.onReceiveAd(DOWNLOADER, banner);
                }
            }
        });
    }

    public void destroy() {
        adListeners.clear();
        bannerStateListener = null;
    }

    private static final AdDownloaderInterface DOWNLOADER = new AdDownloaderInterface() {
    };

    private static final class ReceivedBanner implements ReceivedBannerInterface {
        private final BannerStatus status;
        private final String errorMessage;

        ReceivedBanner(BannerStatus status, String errorMessage) {
            this.status = status;
            this.errorMessage = errorMessage;
        }

        @Override
        public BannerStatus getStatus() {
            return status;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
