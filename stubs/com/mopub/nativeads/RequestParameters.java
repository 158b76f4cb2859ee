/* Stand-in for the MoPub SDK (not the real library): only the members this project calls. */
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE,
        TEXT,
        CALL_TO_ACTION_TEXT,
        MAIN_IMAGE,
        ICON_IMAGE,
        STAR_RATING
    }

    private RequestParameters() {
    }

    /** The stand-in serves the same ad whatever is asked for, so the parameters are not kept. */
    public static class Builder {
        public Builder() {
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder location(Location location) {
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
