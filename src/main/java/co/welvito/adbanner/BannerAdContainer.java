/*
 * Hosts one banner view at a time for a WelviToBanner waterfall and can reload the ad on a timer.
 * Construction binds the hosting Activity to the banner's context. Attaching to a window or
 * calling start() registers the banner with its manager once. A nonzero refreshInterval arms a
 * single scheduled reload that schedules the next one each time it runs. View changes, reloads and
 * the refresh tick are posted to the main looper, and listener calls go through runOnUiThread, so
 * the fields shared with detach, pause and resume change on the UI thread; the context must be an
 * Activity, since it is cast in several places.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.welvito.common.WelviToContext;
import co.welvito.common.WelviToSdkPlugin;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.Utilities;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BannerAdContainer extends LinearLayout {

    /**
     * Built during field initialization, before the constructor bodies, so createBanner can
     * already look up the context for it.
     */
    WelviToBanner manager = new WelviToBanner(this);
    private BannerListener bannerListener;
    private AdSize adSize = AdSize.BANNER_NOT_DEFINED;
    /**
     * Set once by attach and never cleared in this class, so the manager registers only once per
     * container.
     */
    private boolean isStarted = false;
    /**
     * Set by detach and pause, cleared by reattach and resume, and read by every refresh tick.
     */
    private boolean isPause = false;
    private boolean isAutoRefreshAd = false;
    /**
     * Seconds between reloads; 0 means auto refresh is off, otherwise setRefreshInterval keeps it
     * within 25 to 120.
     */
    private int refreshInterval = 0;
    private ScheduledFuture future;
    /**
     * detachBanner shuts this executor down and sets it to null, and refreshAd builds a new one
     * when it is needed.
     */
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public BannerAdContainer(Context context) {
        super(context);
        createBanner(context);
    }

    public BannerAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the adSize attribute with no namespace; a missing or unknown value keeps
        // BANNER_NOT_DEFINED.
        String size = attrs.getAttributeValue(null, "adSize");
        if (size != null) {
            switch (size) {
                case "BANNER_300x50":
                    adSize = AdSize.BANNER_300x50;
                    break;
                case "BANNER_320x50":
                    adSize = AdSize.BANNER_320x50;
                    break;
                case "BANNER_300x250":
                    adSize = AdSize.BANNER_300x250;
                    break;
                case "BANNER_728x90":
                    adSize = AdSize.BANNER_728x90;
                    break;
            }
        }
        createBanner(context);
    }

    private void createBanner(Context context) {
        // A Context that is not an Activity throws ClassCastException here.
        Activity activity = (Activity) context;
        WelviToContext welviToContext = WelviTo.getWelviToContextForBanner(this.manager);
        welviToContext.setContext(activity);
        // The child is centered unless the plugin is B4A, where the layout's own gravity is kept.
        if (!welviToContext.getSdkPlugin().equals(WelviToSdkPlugin.B4A)) this.setGravity(Gravity.CENTER);
    }

    public void setSize(AdSize adSize) {
        // Only stored; in this class only getSize reads it.
        this.adSize = adSize;
    }

    public AdSize getSize() {
        return adSize;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        // Posted so a caller on any thread can hand over a banner; the work runs after this method
        // returns.
        Handler mainHandler = new Handler(getContext().getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                if (child == null) {
                    AdsATALog.i("#WARNING: BannerAdContainer.addView() Banner view empty!");
                    return;
                }

                // A view can have only one parent, so it is taken out of any current parent first.
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }

                // The new child is added only if no current child has the same tag. It is tagged
                // with its hash code, and the old children are cleared first through the
                // superclass, because this class's removeAllViews would post again and run after
                // the add.
                if (!containView(child.getTag())) {
                    BannerAdContainer.super.removeAllViews();
                    child.setTag(Integer.valueOf(child.hashCode()));
                    BannerAdContainer.super.addView(child, params);
                }

                BannerAdContainer.super.invalidate();
            }
        });
    }

    private boolean containView(Object id) {
        // A null id never matches; other tags are compared with equals, so an Integer hash tag
        // matches by value.
        if (id == null) return false;

        int children = getChildCount();
        for (int i = 0; i < children; i++) {
            Object tag = getChildAt(i).getTag();
            if (tag != null && tag.equals(id)) return true;
        }
        return false;
    }

    @Override
    public void removeAllViews() {
        // Posted like addView, so it runs in posting order with any queued adds.
        Handler mainHandler = new Handler(getContext().getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                BannerAdContainer.super.removeAllViews();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Later calls stop at the guard. The manager is registered for priority-list events, and the
     * first reload is armed if auto refresh was turned on before attaching.
     */
    private void attach() {
        if (isStarted) return;
        isStarted = true;
        manager.attach();
        if (isAutoRefreshAd) refreshAd();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach: the refresh that the detach stopped starts again.
        if (isStarted && isPause) {
            isPause = false;
            if (isAutoRefreshAd) refreshAd();
        }
        // Comes after the reattach check, so a first attach arms the refresh once here and a
        // reattach arms it once above.
        attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timers stop before the superclass detach, and isPause stays true until the view is
        // attached again.
        detachBanner();
        super.onDetachedFromWindow();
    }

    /**
     * Lets callers register the banner before the view is attached; attach's guard keeps the later
     * window attach from registering twice.
     */
    public void start() {
        Handler mainHandler = new Handler(getContext().getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                attach();
            }
        });
    }

    /**
     * Posted so the manager's waterfall index and flags change on the main looper.
     */
    public void loadNextAd() {
        Handler mainHandler = new Handler(getContext().getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                manager.loadNextAd();
            }
        });
    }

    private boolean isEnableAutoRefreshAd() {
        return isAutoRefreshAd;
    }

    private void setEnableAutoRefreshAd(boolean isAutoRefreshAd) {
        this.isAutoRefreshAd = isAutoRefreshAd;
        // The provider SDKs refresh on their own only when this container does not.
        manager.setAutoRefreshProvidersSDK(!isAutoRefreshAd);
        // Turning refresh on arms the first reload at once.
        if (isAutoRefreshAd) refreshAd();
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        // Examples: 0 turns refresh off, 60 is kept, 10 and -5 become 25, and 300 becomes 120. The
        // warning prints the value passed in, not the clamped one.
        if (refreshInterval == 0) {
            this.refreshInterval = refreshInterval;
        } else if (refreshInterval >= 25 && refreshInterval <= 120) {
            this.refreshInterval = refreshInterval;
        } else {
            this.refreshInterval = refreshInterval < 25 ? 25 : 120;
            AdsATALog.i(String.format("#WARNING: Please set refreshInterval between 25 and 120 sec. Current value is set to %d sec.", refreshInterval));
        }
        // Any nonzero result is at least 25, so it turns auto refresh on.
        setEnableAutoRefreshAd(this.refreshInterval > 0);
    }

    private void refreshAd() {
        // The pending tick is cancelled before a new one is scheduled, so only one delay waits at
        // a time. Each tick schedules the next, which repeats the reload every refreshInterval
        // seconds.
        if (future != null) future.cancel(false);

        // Built again after detachBanner has shut the old executor down.
        if (worker == null) worker = Executors.newSingleThreadScheduledExecutor();
        future = worker.schedule(new Runnable() {
            @Override
            public void run() {
                // The tick runs on the main looper, where detach, pause and resume change the same
                // fields.
                Handler mainHandler = new Handler(getContext().getMainLooper());
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Ends the chain when refresh is off or the view is paused or detached;
                        // resume and reattach call refreshAd again to restart it.
                        if (!isAutoRefreshAd || isPause) {
                            if (future != null) future.cancel(false);
                            return;
                        }

                        // loadNextAd posts again, so the load runs in a later main-looper message
                        // than this tick.
                        loadNextAd();
                        AdsATALog.i(String.format("#BANNER AD CONTAINER =refreshInterval=(%d sec.) RELOAD %d", refreshInterval, Thread.currentThread().getId()));
                        refreshAd();
                    }
                });
            }
        }, refreshInterval, TimeUnit.SECONDS);
    }

    private void detachBanner() {
        try {
            // Set first so that a tick already posted to the main looper sees it and stops, since
            // cancelling the future cannot recall a posted message.
            isPause = true;
            if (future != null) {
                future.cancel(true);
                future = null;
            }

            if (worker != null) {
                worker.shutdown();
                worker = null;
            }
            AdsATALog.i("#BANNER AD CONTAINER detached!");
        } catch (Exception e) {
            AdsATALog.i("#BANNER AD CONTAINER detached error:");
            e.printStackTrace();
        }
    }

    public void pause() {
        isPause = true;
        // Only sets the flag for the refresh chain; the manager also pauses its own timers and the
        // provider SDKs.
        manager.updateProvidersSDK(ProviderUpdateAction.PAUSE, (Activity) getContext());
    }

    /**
     * Providers resume before the flag clears. refreshAd schedules a tick even when auto refresh
     * is off, and that tick then stops at its first check.
     */
    public void resume() {
        manager.updateProvidersSDK(ProviderUpdateAction.RESUME, (Activity) getContext());
        isPause = false;
        refreshAd();
    }

    public void destroy() {
        // Providers are told to destroy before the manager unregisters and cancels its timers.
        manager.updateProvidersSDK(ProviderUpdateAction.DESTROY, (Activity) getContext());
        manager.destroy();
    }

    protected void notifyBannerLoad() {
        Utilities.checkActivityLifeCycleSync();
        final Activity ctx = (Activity) getContext();
        // With no listener the event is dropped; the listener always runs on the UI thread.
        if (bannerListener != null && ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    bannerListener.onBannerLoad();
                }
            });
        }
    }

    protected void notifyBannerFailedToLoad() {
        Utilities.checkActivityLifeCycleSync();
        final Activity ctx = (Activity) getContext();
        if (bannerListener != null && ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    bannerListener.onBannerFailedToLoad();
                }
            });
        }
    }

    protected void notifyBannerClicked() {
        Activity ctx = (Activity) getContext();
        if (bannerListener != null && ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    bannerListener.onBannerClicked();
                }
            });
        }
        // A click also reloads, posted to the main looper after the listener call has been
        // dispatched.
        loadNextAd();
    }
}
