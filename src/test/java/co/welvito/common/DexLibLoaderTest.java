/*
 * Runs DexLibLoader.loadFromAssets on Robolectric's JVM, where the class-loader step has to fail,
 * and checks that the file copy and the saved string made before that step remain.
 */
package co.welvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DexLibLoaderTest {

    @Test
    public void copiesTheDexThenStopsAtTheClassLoaderStep() {
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            DexLibLoader.loadFromAssets(ctx, "dex", "example.dex");
            // fail throws AssertionError, which is an Error and not an Exception, so the catch
            // below cannot swallow a load that wrongly succeeded.
            fail("a JVM class loader is no BaseDexClassLoader");
        } catch (Exception e) {
            assertEquals("Class loader not supported", e.getMessage());
        }
        // The copy sits in the app's private "working" directory under the asset's own name.
        File copy = new File(ctx.getDir("working", Context.MODE_PRIVATE), "example.dex");
        assertTrue(copy.length() > 0);
        assertEquals("1.9.11", Utilities.readStringLocalData(ctx, "example.dex"));
    }
}
