/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman.event;

public class AdmanEvent {
    public static final EventType<Listener> TYPE = new EventType<>("adman");

    public enum Type {
        READY,
        STARTED,
        COMPLETED,
        SKIPPED,
        FAILED,
        NONE
    }

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public interface Listener {
        void onAdmanEvent(AdmanEvent event);
    }
}
