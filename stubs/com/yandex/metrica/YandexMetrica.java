/* Stand-in for the Yandex AppMetrica SDK (not the real library): only the members this project calls. */
package com.yandex.metrica;

import android.content.Context;

/** Activation only keeps the config; nothing is reported anywhere. */
public final class YandexMetrica {
    private static YandexMetricaConfig config;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig yandexMetricaConfig) {
        config = yandexMetricaConfig;
    }
}
