/*
 * Loader that waits in the background, up to five seconds, for the given GoogleApiClients to
 * signal back. waitForClients counts the clients whose zza(this) returns true and tries to take
 * that many semaphore permits, and each zzabi call releases one permit. onStartLoading drains
 * leftover permits before forcing a load, so releases from an earlier run do not count toward this
 * one.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zzcu;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class zzb extends AsyncTaskLoader implements zzcu {
    private Set<GoogleApiClient> clients;
    private Semaphore semaphore = new Semaphore(0);

    public zzb(Context context, Set<GoogleApiClient> clients) {
        super(context);
        this.clients = clients;
    }

    private final Void waitForClients() {
        int count = 0;

        for (GoogleApiClient client : this.clients) {
            if (client.zza(this)) {
                ++count;
            }
        }

        try {
            // With three clients of which two return true, the load ends after two zzabi calls or
            // after five seconds, whichever comes first; with none returning true it ends at once.
            // The tryAcquire result is ignored, and null is returned either way.
            this.semaphore.tryAcquire(count, 5L, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", ex);
            // Restores the interrupt flag, which is cleared when the exception is thrown.
            Thread.currentThread().interrupt();
        }

        return null;
    }

    @Override
    protected final void onStartLoading() {
        this.semaphore.drainPermits();
        this.forceLoad();
    }

    @Override
    public final Object loadInBackground() {
        return this.waitForClients();
    }

    @Override
    public final void zzabi() {
        this.semaphore.release();
    }
}
