/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Listeners per event type; an event reaches the listeners registered when it is dispatched. */
public class EventDispatcher {
    private final Map<EventType<?>, List<Object>> listeners = new HashMap<>();

    public <L> void addListener(EventType<L> type, L listener) {
        List<Object> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public <L> void removeListener(EventType<L> type, L listener) {
        List<Object> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatch(AdmanEvent event) {
        List<Object> list = listeners.get(AdmanEvent.TYPE);
        if (list == null) {
            return;
        }
        for (Object listener : new ArrayList<>(list)) {
            ((AdmanEvent.Listener) listener).onAdmanEvent(event);
        }
    }
}
