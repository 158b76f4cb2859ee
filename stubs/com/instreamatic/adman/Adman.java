/* Stand-in for the Instreamatic Adman SDK (not the real library): only the members this project calls. */
package com.instreamatic.adman;

import android.content.Context;

import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.module.IAdmanModule;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * start() loads: READY (or FAILED when the test says so). play() reports STARTED, then COMPLETED
 * unless pause() or skip() came first; skip() reports SKIPPED. Every event is posted.
 */
public class Adman implements IAdman {
    private final Context context;
    private final AdmanRequest request;
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final List<IAdmanModule> modules = new ArrayList<>();
    private boolean playing;

    public Adman(Context context, AdmanRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void bindModule(IAdmanModule module) {
        modules.add(module);
    }

    @Override
    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public void start() {
        // The outcome depends only on the test switch. The request's site id, region and type are
        // never read, whereas the real SDK requests an ad for them.
        final boolean fails = StandIn.loadFails("instreamatic");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatch(new AdmanEvent(fails ? AdmanEvent.Type.FAILED : AdmanEvent.Type.READY));
            }
        });
    }

    @Override
    public void play() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                playing = true;
                dispatcher.dispatch(new AdmanEvent(AdmanEvent.Type.STARTED));
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    playing = false;
                    dispatcher.dispatch(new AdmanEvent(AdmanEvent.Type.COMPLETED));
                }
            }
        });
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void skip() {
        playing = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatch(new AdmanEvent(AdmanEvent.Type.SKIPPED));
            }
        });
    }
}
