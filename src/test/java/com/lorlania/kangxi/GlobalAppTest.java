/*
 * Checks that Robolectric starts GlobalApp as the manifest's application, that the static
 * getInstance and getContext both return that same object, and that startup sets CatchHandler's
 * instance as the default handler for uncaught exceptions on every thread.
 */
package com.lorlania.kangxi;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorlania.kangxi.utils.CatchHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalAppTest {

    @Test
    public void applicationFromTheManifestStartsAndInstallsTheCrashHandler() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApp);
        assertSame(RuntimeEnvironment.getApplication(), GlobalApp.getInstance());
        assertSame(RuntimeEnvironment.getApplication(), GlobalApp.getContext());
        assertSame(CatchHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
