/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman;

public class AdmanRequest {
    final int siteId;
    final Region region;
    final Type type;

    AdmanRequest(Builder builder) {
        this.siteId = builder.siteId;
        this.region = builder.region;
        this.type = builder.type;
    }

    public static class Builder {
        private int siteId;
        private Region region;
        private Type type;

        public Builder setSiteId(int siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setRegion(Region region) {
            this.region = region;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public AdmanRequest build() {
            return new AdmanRequest(this);
        }
    }
}
