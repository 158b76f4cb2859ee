/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman;

import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.module.IAdmanModule;

public interface IAdman {
    void bindModule(IAdmanModule module);

    EventDispatcher getDispatcher();

    void start();

    void play();

    void pause();

    boolean isPlaying();

    void skip();
}
