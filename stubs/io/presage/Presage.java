/* Stand-in for the Ogury (Presage) SDK (not the real library): only the members this project calls. */
package io.presage;

import android.content.Context;

/** Starting only keeps the api key. */
public final class Presage {
    private static final Presage instance = new Presage();
    private String apiKey;

    private Presage() {
    }

    public static Presage getInstance() {
        return instance;
    }

    public void start(String apiKey, Context context) {
        this.apiKey = apiKey;
    }
}
