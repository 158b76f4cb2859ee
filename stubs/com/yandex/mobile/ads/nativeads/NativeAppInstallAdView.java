/* Stand-in for the Yandex Mobile Ads SDK (not the real library): only the members this project calls. */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

public class NativeAppInstallAdView extends BindableAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }
}
