/*
 * Checks under Robolectric that starting the process runs the app's setup. The application is a
 * BelteTraApplication, the camera feature loader keeps it as its context, and the tracker and app
 * callback singletons exist afterwards.
 */
package com.samsung.android.beltetra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import analytics.Tracker;
import appstate.AppCallbackHolder;
import camera.feature.CameraFeatureLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process start runs BelteTraApplication.onCreate through the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class BelteTraApplicationTest {
    @Test
    public void onCreateLoadsTheFeatureTableAndTheSingletons() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BelteTraApplication);
        // assertSame checks identity, so the loader must hold the application object itself.
        assertSame(RuntimeEnvironment.getApplication(), CameraFeatureLoader.context);
        // No /system/cameradata here: the table stays empty.
        assertTrue(CameraFeatureLoader.features.isEmpty());
        assertNotNull(Tracker.instance);
        assertNotNull(AppCallbackHolder.callback);
    }
}
