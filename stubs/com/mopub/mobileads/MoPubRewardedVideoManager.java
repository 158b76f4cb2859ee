/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.List;

/**
 * Host side: where rewarded custom events report their results. The stand-in records every event
 * in order, so a test or an example can read them back with getEvents().
 */
public final class MoPubRewardedVideoManager {

    /** One reported event. */
    public static final class Event {
        /** The name of the method that reported it, e.g. "onRewardedVideoLoadSuccess". */
        public final String name;
        public final Class<? extends CustomEventRewardedVideo> customEventClass;
        public final String thirdPartyId;
        /** Set for load failures and playback errors, otherwise null. */
        public final MoPubErrorCode errorCode;
        /** Set for onRewardedVideoCompleted, otherwise null. */
        public final MoPubReward reward;

        Event(String name, Class<? extends CustomEventRewardedVideo> customEventClass, String thirdPartyId,
              MoPubErrorCode errorCode, MoPubReward reward) {
            this.name = name;
            this.customEventClass = customEventClass;
            this.thirdPartyId = thirdPartyId;
            this.errorCode = errorCode;
            this.reward = reward;
        }
    }

    private static final List<Event> events = new ArrayList<>();

    private MoPubRewardedVideoManager() {
    }

    /** The events reported so far, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clearEvents() {
        events.clear();
    }

    private static synchronized void record(String name, Class<? extends CustomEventRewardedVideo> customEventClass,
                                            String thirdPartyId, MoPubErrorCode errorCode, MoPubReward reward) {
        events.add(new Event(name, customEventClass, thirdPartyId, errorCode, reward));
    }

    /**
     * Here each report is only recorded; in MoPub these calls go on to the app's rewarded video
     * listener.
     */
    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass,
                                                  String thirdPartyId) {
        record("onRewardedVideoLoadSuccess", customEventClass, thirdPartyId, null, null);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass,
                                                  String thirdPartyId, MoPubErrorCode errorCode) {
        record("onRewardedVideoLoadFailure", customEventClass, thirdPartyId, errorCode, null);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass,
                                              String thirdPartyId) {
        record("onRewardedVideoStarted", customEventClass, thirdPartyId, null, null);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEventClass,
                                              String thirdPartyId) {
        record("onRewardedVideoClicked", customEventClass, thirdPartyId, null, null);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass,
                                                String thirdPartyId, MoPubReward reward) {
        record("onRewardedVideoCompleted", customEventClass, thirdPartyId, null, reward);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass,
                                                    String thirdPartyId, MoPubErrorCode errorCode) {
        record("onRewardedVideoPlaybackError", customEventClass, thirdPartyId, errorCode, null);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass,
                                             String thirdPartyId) {
        record("onRewardedVideoClosed", customEventClass, thirdPartyId, null, null);
    }
}
