/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads;

import android.location.Location;

public final class AdRequest {
    private final String contextQuery;
    private final Location location;

    AdRequest(Builder builder) {
        this.contextQuery = builder.contextQuery;
        this.location = builder.location;
    }

    public static final class Builder {
        private String contextQuery;
        private Location location;

        public Builder() {
        }

        public Builder withContextQuery(String contextQuery) {
            this.contextQuery = contextQuery;
            return this;
        }

        public Builder withLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
