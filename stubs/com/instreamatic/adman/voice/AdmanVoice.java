/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman.voice;

import android.content.Context;

import com.instreamatic.adman.module.IAdmanModule;

/** The voice module; the stand-in neither records nor sends voice events. */
public class AdmanVoice implements IAdmanModule {
    private final Context context;

    public AdmanVoice(Context context) {
        this.context = context;
    }
}
