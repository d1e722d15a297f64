/*
 * Drives the main camera screen, and the settings screen it starts, to check ratio changes,
 * settings switches, link rows, the location-tag flow through to a snapshot's GPS tags, and the
 * update badge. openSettings opens the main screen with StartRun, clicks its setting button and
 * builds the started CameraSettingActivity by hand, keeping the controller so a test can pause and
 * resume it. row finds a settings row by its visible title. answerLocationPermission plays through
 * the guide dialog and the permission screen and feeds that screen's result back to settings.
 * Static singletons are cleared before each test.
 */
package com.samsung.android.beltetra.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.sensors.LastLocationProvider;
import app.update.AppUpdateChecker;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.RequestPermissionActivity;
import com.samsung.android.beltetra.main.setting.aboutpage.AboutCameraActivity;
import com.samsung.android.beltetra.start.StartRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.gms.ShadowLocationServices;

/** Quick settings, the settings screen, the location tag and the update badge, from the launcher's main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Tests read main's cameraSettings after the settings screen closes, to confirm that values
     * written there reach the main screen.
     */
    private BelteTraActivity main;
    /**
     * Kept so a test can pause and resume the settings screen, as happens when a screen it started
     * is closed.
     */
    private ActivityController<CameraSettingActivity> settingsController;

    @Before
    public void newProcess() {
        // Each test is a new start of the app: nothing kept from an earlier test's screens.
        LastLocationProvider.instance = null;
        AppUpdateChecker.instance = null;
    }

    @Test
    public void ratioButtonLaysThePreviewOutAgainAtTheNewRatio() throws Exception {
        main = (BelteTraActivity) StartRun.open(null);
        // On this host's default screen the preview measures 320 by 470 at the starting ratio.
        View preview = main.findViewById(R.id.camera_preview);
        assertEquals(320, preview.getWidth());
        assertEquals(470, preview.getHeight());

        // The ratio bar's buttons in turn (the bar is shown on fold and flip devices; the host is a phone): each change
        // ends with the new preview's first ARCore image, so the next tap is taken too. {button, setting, height}
        int[][] taps = {{R.id.button_ratio_1v1, 2, 320}, {R.id.button_ratio_16v9, 1, 470}, {R.id.button_ratio_4v3, 0, 426}, {R.id.button_ratio_full, 3, 470}};
        // The blur image is shown while a ratio change is in progress. Each tap's loop waits both
        // for the expected height and for the blur to be hidden, up to 300 rounds of 100 ms.
        View blur = main.findViewById(R.id.blur_image);
        for (int[] tap : taps) {
            main.findViewById(tap[0]).performClick();
            for (int i = 0; i < 300 && (preview.getHeight() != tap[2] || blur.isShown()); i++) {
                StartRun.run(100);
            }
            assertEquals(tap[2], preview.getHeight());
            // A default of -1 makes the assertion fail if the ratio was never written. For
            // example, the 1:1 button must store 2 and give a preview height of 320.
            assertEquals(tap[1], PreferenceManager.getDefaultSharedPreferences(main).getInt("back_preview_ratio", -1));
            assertFalse("the change's overlay is gone", blur.isShown());
        }
    }

    @Test
    public void settingsSwitchIsWrittenAndReadByTheMainScreen() throws Exception {
        CameraSettingActivity settings = openSettings();
        // The settings start with capture view off (0) and the app shortcut on (1); each row click
        // toggles its setting.
        assertEquals(0, main.cameraSettings.getCaptureViewMode());
        assertEquals(1, main.cameraSettings.getAppShortcut());

        row(settings, R.string.actionbar_capture_view).performClick();
        row(settings, main.getString(R.string.Title_App_Shortcut, main.getString(R.string.app_name))).performClick();
        // Going back through onKeyUp finishes the settings screen, and main then reports the
        // toggled values, 1 and 0.
        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(settings.isFinishing());
        assertEquals(1, main.cameraSettings.getCaptureViewMode());
        assertEquals(0, main.cameraSettings.getAppShortcut());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void settingsLinksAndSubPagesStartTheirScreens() throws Exception {
        // The maker's support app, which Contact us opens, is on the device.
        PackageInfo voc = new PackageInfo();
        // Installing the package and adding a resolver for the contact URI let the Contact us
        // row's intent resolve to an activity.
        voc.packageName = "com.samsung.android.voc";
        voc.setLongVersionCode(170001000L);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(voc);
        ResolveInfo support = new ResolveInfo();
        support.activityInfo = new ActivityInfo();
        support.activityInfo.packageName = voc.packageName;
        support.activityInfo.name = "Support";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("voc://view/contactUs")), support);
        CameraSettingActivity settings = openSettings();

        // Each pair holds a row title and what that row must start: a data string for external
        // links, or a class name for the app's own screens.
        String[][] rows = {
            {settings.getString(R.string.contact_us), "voc://view/contactUs"},
            {settings.getString(R.string.giphy_privacy_policy), "https://giphy.com/privacy"},
            {settings.getString(R.string.tenor_privacy_policy), "https://tenor.com/legal-privacy"},
            {settings.getString(R.string.permissions), PermissionsActivity.class.getName()},
            {settings.getString(R.string.third_party_access_notice), ThirdPartyAccessNoticeActivity.class.getName()},
            {settings.settingsFragment.findPreference("about_camera").getTitle().toString(), AboutCameraActivity.class.getName()}};
        for (String[] item : rows) {
            row(settings, item[0]).performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            // The row title is passed as the assertion message, so a failure names the row that
            // started the wrong thing.
            assertEquals(item[0], item[1], started.getComponent() == null ? started.getDataString() : started.getComponent().getClassName());
            // Back from the opened screen.
            settingsController.pause().resume();
        }
    }

    @Test
    public void locationTagAsksThePermissionAndTheMainScreenTagsWithTheLocation() throws Exception {
        CameraSettingActivity settings = openSettings();
        answerLocationPermission(settings, true);

        // Network location is off: Play services' check asks for the change; the user turns location accuracy on.
        ShadowActivity.IntentForResult resolution = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ShadowLocationServices.RESOLUTION, resolution.intent.getAction());
        // The application context's LocationManager is the one the app uses, so this shadow's
        // provider state is the state the app sees.
        LocationManager locations = (LocationManager) main.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before RESULT_OK is returned, matching what the user's
        // change in the resolution screen would do.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(settings).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        assertEquals(1, main.cameraSettings.getLocationTag());

        // Back on the main screen the location updates run; a capture's save task tags with the last location.
        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Pausing and resuming the main screen's controller makes it act on the new tag; the loop
        // then waits until a network-provider update listener is registered.
        StartRun.controller.pause().resume();
        for (int i = 0; i < 300 && shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
            StartRun.run(100);
        }
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.25);
        here.setLongitude(127.05);
        shadowOf(locations).simulateLocation(here);
        Location tagged = LastLocationProvider.getInstance(main).getLastLocation();
        // 0 is the latitude of a location that has not been set yet, so the loop polls until the
        // simulated fix arrives.
        for (int i = 0; i < 300 && tagged.getLatitude() == 0; i++) {
            StartRun.run(100);
            tagged = LastLocationProvider.getInstance(main).getLastLocation();
        }
        assertEquals(37.25, tagged.getLatitude(), 0);
        assertEquals(127.05, tagged.getLongitude(), 0);

        // A snapshot while recording carries the location in its GPS tags.
        main.findViewById(R.id.recording_start_bg_button).performClick();
        StartRun.runUntil(() -> main.findViewById(R.id.snapshot_button).isShown(), 10_000);
        main.findViewById(R.id.snapshot_button).performClick();
        // The wait ends when the latest media's kind reads 0; only then is the saved image row
        // queried.
        StartRun.runUntil(() -> main.latestMedia.getMediaKind() == 0, 10_000);
        String picture;
        // The "is_pending=0" filter keeps only finished rows, and _data gives the file path that
        // ExifInterface opens.
        try (Cursor row = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_data"}, "is_pending=0", null, null)) {
            assertTrue(row.moveToFirst());
            picture = row.getString(0);
        }
        double[] latLong = new ExifInterface(picture).getLatLong();
        // A tolerance of 1e-4 allows for EXIF storing coordinates as rational degrees, minutes and
        // seconds.
        assertEquals(37.25, latLong[0], 1e-4);
        assertEquals(127.05, latLong[1], 1e-4);
        // Recording is stopped and given a second to finish before the test ends.
        main.findViewById(R.id.recording_stop_right_bg_button).performClick();
        StartRun.run(1000);
    }

    @Test
    public void updateOfferedShowsTheBadgeOnTheMainScreen() throws Exception {
        // The temporary properties file offers versionCode 2, and the system property passes its
        // path. The finally block clears the property so no later test sees an update on offer.
        File newer = File.createTempFile("update", ".properties");
        Files.writeString(newer.toPath(), "versionCode=2\n");
        System.setProperty("gifservice.update", newer.getPath());
        try {
            main = (BelteTraActivity) StartRun.open(null);
            View badge = main.findViewById(R.id.button_setting_new_badge);
            // The badge is polled in 100 ms steps for up to 300 rounds, because the check finishes
            // after the screen opens.
            for (int i = 0; i < 300 && badge.getVisibility() != View.VISIBLE; i++) {
                StartRun.run(100);
            }
            assertEquals(View.VISIBLE, badge.getVisibility());
        } finally {
            System.clearProperty("gifservice.update");
        }
    }

    @Test
    public void deniedLocationPermissionLeavesTheTagOff() throws Exception {
        CameraSettingActivity settings = openSettings();
        answerLocationPermission(settings, false);

        assertEquals(0, main.cameraSettings.getLocationTag());
        // The preference's own switch widget must also be unchecked, not only the stored setting.
        assertFalse(((CameraSwitchPreference) settings.settingsFragment.findPreference("location_tag")).switchWidget.isChecked());
        // No location-settings check followed.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(settings).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(ShadowLocationServices.RESOLUTION, started.intent.getAction());
        }
    }

    /** Turns the location tag on in the settings, confirms the guide and answers the permission request. */
    private static void answerLocationPermission(CameraSettingActivity settings, boolean grant) throws Exception {
        // The GPS row opens a guide dialog; its positive button leads to the permission request.
        row(settings, R.string.Title_GPS).performClick();
        StartRun.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRun.run(100);

        // Building RequestPermissionActivity with the intent that settings started makes it ask
        // for the permissions that settings chose.
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        RequestPermissionActivity request = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which equals PERMISSION_GRANTED. Denial fills it with
        // PERMISSION_DENIED (-1), while a grant also grants both location permissions in the
        // shadow application so later permission checks pass.
        int[] results = new int[asked.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The request code is taken from the shadow's record, so the activity matches the answer
        // to its own request.
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, asked, results);
        // The request screen's result code and intent go back to settings, as they would when that
        // screen finishes.
        shadowOf(settings).receiveResult(ask, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
        StartRun.run(100);
    }

    private CameraSettingActivity openSettings() throws Exception {
        main = (BelteTraActivity) StartRun.open(null);
        main.findViewById(R.id.button_setting).performClick();
        // Settings is started from main with startActivity; the test takes that intent and builds
        // the activity itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume.
        settingsController = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup();
        CameraSettingActivity settings = settingsController.get();
        StartRun.run(200);
        assertFalse(settings.isFinishing());
        return settings;
    }

    /** The settings list's row with the given title. */
    private static View row(CameraSettingActivity settings, int title) {
        return row(settings, settings.getString(title));
    }

    private static View row(CameraSettingActivity settings, String title) {
        // Only rows currently laid out as children of the list are searched, so a row beyond the
        // visible area throws; this is why the links test sets a tall-screen qualifier.
        RecyclerView list = settings.settingsFragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares the title with the TextView's CharSequence, which need not be
            // a String.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not listed");
    }
}
