/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads.nativeads;

public class NativeAdAssets {
    private final String title;
    private final String body;
    private final String callToAction;
    private final Float rating;
    private final NativeAdImage icon;
    private final NativeAdImage image;

    NativeAdAssets(String title, String body, String callToAction, Float rating, NativeAdImage icon, NativeAdImage image) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.rating = rating;
        this.icon = icon;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Float getRating() {
        return rating;
    }

    public NativeAdImage getIcon() {
        return icon;
    }

    public NativeAdImage getImage() {
        return image;
    }
}
