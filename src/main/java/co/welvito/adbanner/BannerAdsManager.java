package co.welvito.adbanner;

import co.welvito.common.WelviToContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the banners of one WelviToContext and tells them when the banner waterfall can be built.
 * It holds no provider list itself; each WelviToBanner builds its own.
 */
public class BannerAdsManager {

    /**
     * Told once the server settings for "banner" are in, so the banner can build its provider list.
     */
    public interface OnPriorityListCreatedListener {
        void onPriorityListCreated();
    }

    private WelviToContext aContext;
    /**
     * Copy-on-write lets a listener add or remove listeners while it is being called; the loop
     * walks a snapshot.
     */
    private List<OnPriorityListCreatedListener> listeners = new CopyOnWriteArrayList<>();
    private boolean priorityListCreated = false;

    /**
     * Runs inside the WelviToContext constructor, before its maps exist, so it only keeps the
     * context.
     */
    public BannerAdsManager(WelviToContext aContext) {
        this.aContext = aContext;
    }

    public WelviToContext getWelviToContext() {
        return aContext;
    }

    /**
     * A banner that registers after the list was created is told at once, since containers may be
     * created only after the start has succeeded.
     */
    public void addOnPriorityListCreatedListener(OnPriorityListCreatedListener listener) {
        listeners.add(listener);
        if (priorityListCreated) listener.onPriorityListCreated();
    }

    public void removeOnPriorityListCreatedListener(OnPriorityListCreatedListener listener) {
        listeners.remove(listener);
    }

    public void createProviderPriorityList() {
        // Set before the loop, so a listener added during the loop is told by
        // addOnPriorityListCreatedListener instead. A second call tells every listener again.
        priorityListCreated = true;
        for (OnPriorityListCreatedListener listener : listeners) {
            listener.onPriorityListCreated();
        }
    }
}
