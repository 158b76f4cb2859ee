/*
 * Exercises sign-in code with hand-built GoogleApiClient subclasses. client() makes one whose
 * zza(zzcu) returns a fixed accept flag at once and, on a new thread after a delay, calls zzabi on
 * the callback a given number of times. load() starts the object under test and pumps the
 * Robolectric main looper until the listener registered in loader() sets loaded, returning the
 * elapsed wall time. The last two tests build clients from zzd with a recording service or with
 * null and check what each call returns or passes on.
 */
package com.google.android.gms.auth.api.signin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzcu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Reset at the start of every load(), so the second run of a reused object is measured on its
     * own.
     */
    private boolean loaded;

    /** A client that takes the callback and signals {@code signals} times, {@code delayMs} later. */
    private static GoogleApiClient client(final boolean accepts, final int signals, final long delayMs) {
        return new GoogleApiClient(null) {
            @Override
            public boolean zza(final zzcu callback) {
                // With signals 0 the thread ends without calling back, and an interrupt during the
                // sleep also ends it silently.
                new Thread(() -> {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (int i = 0; i < signals; i++) {
                        callback.zzabi();
                    }
                }).start();
                // Returned before any signal is sent, because the signalling happens on the other
                // thread.
                return accepts;
            }
        };
    }

    /** Starts the loader as its host does and returns how long the load took, in ms. */
    private long load(zzb loader) throws Exception {
        loaded = false;
        long start = System.currentTimeMillis();
        loader.startLoading();
        while (!loaded) {
            // Gives up after 10 s, so a load that never ends fails the test instead of hanging it.
            assertTrue("timed out", System.currentTimeMillis() - start < 10000);
            // Advances the paused main looper by 10 ms per pass so due posted work runs. The real
            // sleep gives the client threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
        return System.currentTimeMillis() - start;
    }

    private zzb loader(GoogleApiClient... clients) {
        // Clients go into a HashSet, so passing the same client twice counts as one.
        zzb loader = new zzb(RuntimeEnvironment.getApplication(), new HashSet<>(Arrays.asList(clients)));
        loader.registerListener(0, (l, data) -> loaded = true);
        return loader;
    }

    @Test
    public void loadEndsWhenEveryAcceptingClientHasSignalled() throws Exception {
        // the declining client's signal is not waited for
        long took = load(loader(new GoogleApiClient(null), client(true, 1, 300), client(false, 0, 0)));
        // At least the 300 ms delay of the accepting client, and well under the 5 s a silent
        // client costs.
        assertTrue(String.valueOf(took), took >= 300 && took < 4000);
    }

    @Test
    public void clientThatNeverSignalsHoldsTheLoadFiveSeconds() throws Exception {
        final int[] calls = new int[1];
        // first run: one stray extra signal; second run: accepts and stays silent
        GoogleApiClient client = new GoogleApiClient(null) {
            @Override
            public boolean zza(zzcu callback) {
                // Post-increment compares the old value, so only the first zza call sends the two
                // signals.
                if (calls[0]++ == 0) {
                    callback.zzabi();
                    callback.zzabi();
                }
                return true;
            }
        };
        zzb loader = loader(client);
        load(loader);
        long took = load(loader);
        // The second run must take 5 to 8 s. The extra signal sent during the first run must not
        // cut short the wait on the silent, accepting client.
        assertTrue(String.valueOf(took), took >= 5000 && took < 8000);
    }

    @Test
    public void callsRunOnTheSignInServiceWithTheirCallbacks() {
        final List<Object> got = new ArrayList<>();
        zzu service = new zzu() {
            @Override
            public void zza(b_2 callback, GoogleSignInOptions options) {
                // Each override appends its name, the callback's call field and the options it
                // got, so the list shows order and arguments.
                got.addAll(Arrays.asList("zza", callback.call, options));
            }

            @Override
            public void zzb(d callback, GoogleSignInOptions options) {
                got.addAll(Arrays.asList("zzb", callback.call, options));
            }

            @Override
            public void zzc(f callback, GoogleSignInOptions options) {
                got.addAll(Arrays.asList("zzc", callback.call, options));
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
        GoogleSignInOptions clientOptions = new GoogleSignInOptions();
        GoogleSignInOptions callOptions = new GoogleSignInOptions();
        GoogleApiClient client = new GoogleApiClient(new zzd(service, clientOptions));
        a_2 a = new a_2(client, RuntimeEnvironment.getApplication(), callOptions);
        c_2 c = new c_2(client);
        e e = new e(client);

        assertNull(a.zza());
        assertNull(c.zza());
        assertNull(e.zza());
        // The first call is expected to carry the options given to it directly, while the other
        // two carry the clientOptions held by zzd.
        assertEquals(Arrays.asList("zza", a, callOptions, "zzb", c, clientOptions, "zzc", e, clientOptions), got);
    }

    @Test
    public void disconnectedServiceGivesEachCallItsFailureResult() {
        GoogleApiClient client = new GoogleApiClient(new zzd(null, new GoogleSignInOptions()));
        GoogleSignInResult signIn = (GoogleSignInResult)
                new a_2(client, RuntimeEnvironment.getApplication(), new GoogleSignInOptions()).zza();
        // With a null service all three calls are expected to return a result carrying status code
        // 8.
        assertEquals(8, signIn.getStatus().getStatusCode());
        assertEquals(8, ((Status) new c_2(client).zza()).getStatusCode());
        assertEquals(8, ((Status) new e(client).zza()).getStatusCode());
    }
}
