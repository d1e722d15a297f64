/*
 * Each test opens RequestPermissionActivity through start(), with a "previous_intent" extra that
 * targets the camera activity BelteTraActivity. The tests read the permissions the activity asked
 * for from its shadow, then feed back grant or deny codes through onRequestPermissionsResult. They
 * check which activity is started next and that the screen finishes. The last test starts the
 * screen twice: the second start, after a denial, shows a rationale dialog whose positive button
 * opens the app's settings page, and a result coming back from there relaunches the camera once
 * the permissions are granted.
 */
package com.samsung.android.beltetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ar.drawing.DialogType;
import app.ar.drawing.SettingKey;
import app.support.CommonUtils;

import com.samsung.android.beltetra.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The permission request screen asks for what is missing and goes back to the camera only when granted. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so the permission request it
     * makes in those steps is already recorded when the test reads it.
     */
    private ActivityController<RequestPermissionActivity> start() {
        Intent camera = new Intent().setClassName(RuntimeEnvironment.getApplication(), BelteTraActivity.class.getName());
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), RequestPermissionActivity.class.getName())
                .putExtra("previous_intent", camera);
        return Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup();
    }

    @Test
    public void grantedPermissionsRelaunchTheCamera() {
        RequestPermissionActivity activity = start().get();
        // The shadow keeps the last requestPermissions call, so this array is exactly what the
        // screen asked for; the camera must be among the permissions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        // A fresh int array is all zeros, and PERMISSION_GRANTED is 0, so every requested
        // permission is reported granted; the application shadow is granted too, so later
        // self-checks agree with the result.
        int[] granted = new int[asked.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, granted);

        // The next started activity must be the one named by the "previous_intent" extra.
        assertEquals(BelteTraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantingTheCameraKeepsTheLocationTagWhenLocationIsAlreadyGranted() {
        // Location is granted and the location tag setting is on (1) before the screen starts, so
        // asking for the camera should not reset it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CommonUtils.putPrefInt(1, RuntimeEnvironment.getApplication(), SettingKey.LOCATION_TAG.key);
        RequestPermissionActivity activity = start().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[asked.length]);

        // The fallback is 0, so reading 1 shows that the stored value survived the grant.
        assertEquals(1, CommonUtils.getPrefInt(0, RuntimeEnvironment.getApplication(), SettingKey.LOCATION_TAG.key));
    }

    @Test
    public void aDeniedCameraPermissionEndsWithoutRelaunch() {
        RequestPermissionActivity activity = start().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        // PERMISSION_DENIED is -1, so every requested permission is reported denied.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(1, asked, denied);

        // The only activity started is the system's permission prompt.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The screen's own requestPermissions call shows up as a started activity with
        // ACTION_REQUEST_PERMISSIONS; the null that follows proves the camera was not relaunched.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPermissionDeniedForGoodShowsTheRationaleWhoseSettingsButtonOpensTheAppSettings() {
        // The first start asked; the user denied without a further rationale ("don't ask again").
        RequestPermissionActivity first = start().get();
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        first.onRequestPermissionsResult(1, asked, denied);
        // This takes the first run's permission prompt off the record of started activities, so
        // the later reads see only what the second screen starts.
        shadowOf(first).getNextStartedActivity();

        RequestPermissionActivity activity = start().get();
        // Idling the main looper lets the dialog fragment's posted transaction commit before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is tagged with its DialogType ordinal written as a string.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(Integer.toString(DialogType.RUNTIME_PERMISSIONS.ordinal()));
        TextView message = dialog.getDialog().findViewById(R.id.message_text);
        assertEquals(activity.getString(R.string.request_runtime_permission_message, activity.getString(R.string.app_name)),
                message.getText().toString());

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result, and that result is what brings control back
        // here.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        // Back from the settings with the permissions granted there, the camera starts again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The result code is RESULT_CANCELED, yet the camera starts, so the screen decides by the
        // permissions now granted rather than by the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(BelteTraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
