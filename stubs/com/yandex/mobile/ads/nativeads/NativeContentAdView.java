/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

public class NativeContentAdView extends BindableAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }
}
