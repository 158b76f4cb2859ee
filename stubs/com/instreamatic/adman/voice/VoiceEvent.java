/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman.voice;

import com.instreamatic.adman.event.EventType;

/** Only its type exists here: the stand-in never sends voice events. */
public class VoiceEvent {
    public static final EventType<Listener> TYPE = new EventType<>("voice");

    public enum Type {
        RESPONSE,
        UPDATE
    }

    private Type type;
    private Response response;
    private String transcript;

    public Type getType() {
        return type;
    }

    public Response getResponse() {
        return response;
    }

    public String getTranscript() {
        return transcript;
    }

    /** The answer the voice service chose. */
    public static class Response {
        public String action;
    }

    public interface Listener {
        void onVoiceEvent(VoiceEvent event);
    }
}
