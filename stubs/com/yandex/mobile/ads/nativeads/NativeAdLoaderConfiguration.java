/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads.nativeads;

public final class NativeAdLoaderConfiguration {
    final String blockId;
    final boolean shouldLoadImagesAutomatically;
    final String[] imageSizes;

    NativeAdLoaderConfiguration(Builder builder) {
        this.blockId = builder.blockId;
        this.shouldLoadImagesAutomatically = builder.shouldLoadImagesAutomatically;
        this.imageSizes = builder.imageSizes;
    }

    public static final class Builder {
        private final String blockId;
        private final boolean shouldLoadImagesAutomatically;
        private String[] imageSizes;

        public Builder(String blockId, boolean shouldLoadImagesAutomatically) {
            this.blockId = blockId;
            this.shouldLoadImagesAutomatically = shouldLoadImagesAutomatically;
        }

        public Builder setImageSizes(String... imageSizes) {
            this.imageSizes = imageSizes;
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration(this);
        }
    }
}
