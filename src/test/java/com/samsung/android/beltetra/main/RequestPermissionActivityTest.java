package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J03: the permission request screen asks for what is missing and goes back to the camera only when granted. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {
    private ActivityController<RequestPermissionActivity> start() {
        Intent camera = new Intent().setClassName(RuntimeEnvironment.getApplication(), BelteTraActivity.class.getName());
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), RequestPermissionActivity.class.getName())
                .putExtra("previous_intent", camera);
        return Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup();
    }

    @Test
    public void grantedPermissionsRelaunchTheCamera() {
        RequestPermissionActivity activity = start().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        int[] granted = new int[asked.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, granted);

        assertEquals(BelteTraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeniedCameraPermissionEndsWithoutRelaunch() {
        RequestPermissionActivity activity = start().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(1, asked, denied);

        // The only activity started is the system's permission prompt.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
