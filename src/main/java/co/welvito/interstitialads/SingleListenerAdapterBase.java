/*
 * Base for callback adapters where a single object takes an ad SDK's callbacks for every zone.
 * Each subclass keeps its one instance in its own static field named instance, which getInstance
 * finds by reflection and fills on first use. Load events are broadcast to every registered load
 * listener still alive, while show events go only to the one listener set by show. That show
 * listener is dropped after close. All listeners are held weakly, so providers can be garbage
 * collected without unregistering, and dead entries are pruned as events are sent.
 */
package co.welvito.interstitialads;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// Helper class so we can avoid having one listener by zone
abstract public class SingleListenerAdapterBase {
    /**
     * Each subclass declares its own field of this name, and getInstance reads the field declared
     * on the class it is given rather than this one.
     */
    protected static SingleListenerAdapterBase instance;
    /**
     * Weak entries whose provider was collected stay here until the next notify removes them.
     */
    private List<WeakReference<OnSingleListenerLoadEvents>> onLoadEventsListeners = new ArrayList<>();
    /**
     * Holds at most one show listener, which is replaced by show and cleared by close.
     */
    private WeakReference<OnSingleListenerShowEvents> onSingleListenerShowEventsWeakReference;

    /**
     * getDeclaredField does not search superclasses, so a subclass without its own instance field
     * makes this return null. The first call creates the instance through the no-argument
     * constructor and stores it in that field. If creation fails, the stack trace is printed and
     * null is returned.
     */
    public static <T extends SingleListenerAdapterBase> T getInstance(Class<T> clazz){
        T result = null;
        try {
            Field field = clazz.getDeclaredField("instance");
            result = (T) field.get(null);
            if(null == result) {
                try {
                    result = clazz.newInstance();
                    field.set(null, result);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchFieldException e) {
            result = null;
        } catch (IllegalAccessException e) {
            result = null;
        }

        return result;
    }

    protected SingleListenerAdapterBase(){
        super();
    }
    /**
     * Entries are compared with equals, and cleared references are skipped but not removed here.
     */
    public void addLoadEventsListener(OnSingleListenerLoadEvents eventsListener){
        for(int i = 0; i < onLoadEventsListeners.size(); i++){
            WeakReference<OnSingleListenerLoadEvents> weakEventsListener = onLoadEventsListeners.get(i);
            OnSingleListenerLoadEvents eventListener = weakEventsListener.get();
            if(null != eventListener && eventListener.equals(eventsListener)) return;
        }
        onLoadEventsListeners.add(new WeakReference<>(eventsListener));
    }
    /**
     * add never stores a duplicate, so removing the first match removes the listener entirely.
     */
    public void removeLoadEventsListener(OnSingleListenerLoadEvents eventsListener){
        for(int i = 0; i <onLoadEventsListeners.size(); i++){
            WeakReference<OnSingleListenerLoadEvents> weakEventsListener = onLoadEventsListeners.get(i);
            OnSingleListenerLoadEvents eventListener = weakEventsListener.get();
            if(null != eventListener && eventListener.equals(eventsListener)){
                onLoadEventsListeners.remove(weakEventsListener);
                return;
            }
        }
    }
    public void show(OnSingleListenerShowEvents onSingleListenerShowEvents){
        // Only the latest caller receives start, close, click, reward and failure events.
        onSingleListenerShowEventsWeakReference = new WeakReference<>(onSingleListenerShowEvents);
    }
    /**
     * Callbacks run in order while the adapter's monitor is held. The loop walks a copy, so a
     * listener may add or remove listeners from its callback; cleared entries are collected and
     * removed afterwards.
     */
    protected void notifyLoadEventsListeners(OnNotifyLoadEvents onNotifyLoadEvents){
        synchronized (this) {
            List<WeakReference<OnSingleListenerLoadEvents>> staleListeners = new ArrayList<>();
            for (WeakReference<OnSingleListenerLoadEvents> weakEventsListener : new ArrayList<>(onLoadEventsListeners)) {
                OnSingleListenerLoadEvents eventListener = weakEventsListener.get();
                if (null != eventListener) {
                    onNotifyLoadEvents.onNotifyLoadEvents(eventListener);
                }else staleListeners.add(weakEventsListener);
            }
            // remove the collected stale references
            onLoadEventsListeners.removeAll(staleListeners);
        }
    }

    /**
     * The event goes to every live registered listener, so with two Vungle providers registered,
     * one SDK init success calls onLoadSuccess on both.
     */
    protected void loadSuccess(){
        notifyLoadEventsListeners(new OnNotifyLoadEvents() {
            @Override
            public void onNotifyLoadEvents(OnSingleListenerLoadEvents eventsListener) {
                eventsListener.onLoadSuccess();
            }
        });
    }

    protected void loadFail(final String error){
        notifyLoadEventsListeners(new OnNotifyLoadEvents() {
            @Override
            public void onNotifyLoadEvents(OnSingleListenerLoadEvents eventsListener) {
                eventsListener.onLoadFail(error);
            }
        });
    }

    /**
     * This and the other show events do nothing when show was never called, when close has cleared
     * the listener, or when the listener was collected.
     */
    protected void start(){
        if(null == onSingleListenerShowEventsWeakReference) return;
        OnSingleListenerShowEvents onSingleListenerShowEvents = onSingleListenerShowEventsWeakReference.get();
        if(null != onSingleListenerShowEvents) onSingleListenerShowEvents.onStart();
    }

    protected void close(){
        if(null == onSingleListenerShowEventsWeakReference) return;
        OnSingleListenerShowEvents onSingleListenerShowEvents = onSingleListenerShowEventsWeakReference.get();
        if(null != onSingleListenerShowEvents) onSingleListenerShowEvents.onClose();
        // Cleared after onClose, so later events from the same play reach nobody until show is
        // called again.
        onSingleListenerShowEventsWeakReference = null;

    }
    protected void click(){
        if(null == onSingleListenerShowEventsWeakReference) return;
        OnSingleListenerShowEvents onSingleListenerShowEvents = onSingleListenerShowEventsWeakReference.get();
        if(null != onSingleListenerShowEvents) onSingleListenerShowEvents.onClick();
    }

    protected void rewardComplete(){
        if(null == onSingleListenerShowEventsWeakReference) return;
        OnSingleListenerShowEvents onSingleListenerShowEvents = onSingleListenerShowEventsWeakReference.get();
        if(null != onSingleListenerShowEvents) onSingleListenerShowEvents.onRewardComplete();
    }

    protected void showFailed(){
        if(null == onSingleListenerShowEventsWeakReference) return;
        OnSingleListenerShowEvents onSingleListenerShowEvents = onSingleListenerShowEventsWeakReference.get();
        if(null != onSingleListenerShowEvents) onSingleListenerShowEvents.onShowFailed();
    }

    /**
     * Broadcast to every registered listener.
     */
    public interface OnSingleListenerLoadEvents {
        void onLoadSuccess();
        void onLoadFail(String error);
    }
    /**
     * Delivered only to the single listener set by show.
     */
    public interface OnSingleListenerShowEvents {
        void onStart();
        void onClose();
        void onClick();
        void onRewardComplete();
        void onShowFailed();
    }

    /**
     * Wraps one load callback so that notifyLoadEventsListeners can apply it to each live listener
     * in turn.
     */
    interface OnNotifyLoadEvents{
        void onNotifyLoadEvents(OnSingleListenerLoadEvents listener);
    }
}
