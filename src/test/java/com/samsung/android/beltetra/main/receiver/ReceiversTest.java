/*
 * Sends the broadcasts that a package replace, a restore and a demo reset deliver, then checks the
 * component enabled states and default preferences the receivers leave behind. Every send drains
 * the main looper before the test reads the package manager or the preferences, so each receiver
 * has finished before its effect is checked.
 */
package com.samsung.android.beltetra.main.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's receivers, reached by their broadcasts as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Both component names are built from this package, so the test's setComponentEnabledSetting
     * and getComponentEnabledSetting calls address the same entries the receivers change.
     */
    private static final String PKG = "com.samsung.android.beltetra";
    private static final ComponentName SHORTCUT = new ComponentName(PKG, PKG + ".main.ShortcutActivity");
    private static final ComponentName SEARCHABLE = new ComponentName(PKG, PKG + ".main.SearchableActivity");

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    /**
     * Idling the main looper runs the tasks queued there, including the broadcast's delivery, so
     * the receiver's work is done before send returns.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageReplacedDisablesTheSearchableComponentOnlyWhileTheShortcutIsOn() {
        // The shortcut is still in its default state here, so the replace leaves the searchable
        // activity untouched.
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(PKG));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(SEARCHABLE));

        // Turning the shortcut on explicitly is the condition under which the next replace
        // disables the searchable activity.
        pm.setComponentEnabledSetting(SHORTCUT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(PKG));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(SEARCHABLE));
    }

    @Test
    public void smartSwitchRestoreSetsTheShortcutFromTheListedExtras() {
        ArrayList<String> names = new ArrayList<>();
        names.add("ShortcutActivity");
        // The intent has no action and targets the receiver class directly. "ActivityList" names
        // the components to restore, and each name carries its state as an int extra of its own: 1
        // equals COMPONENT_ENABLED_STATE_ENABLED, and that is what the assertion reads back.
        Intent restore = new Intent().setComponent(new ComponentName(PKG, SmartSwitchRestoreReceiver.class.getName()))
                .putStringArrayListExtra("ActivityList", names).putExtra("ShortcutActivity", 1);
        send(restore);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(SHORTCUT));

        // A missing value counts as a reset.
        restore.removeExtra("ShortcutActivity");
        // The list still names the shortcut but gives no value for it, so its state goes back to
        // COMPONENT_ENABLED_STATE_DEFAULT.
        send(restore);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(SHORTCUT));
    }

    @Test
    public void demoResetWipesThePreferencesOnlyInDemoMode() {
        // commit writes the value synchronously, so the preference exists before the broadcast and
        // a wipe can be seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("location_tag", 1).commit();
        pm.setComponentEnabledSetting(SHORTCUT, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        Intent reset = new Intent("com.samsung.sea.rm.DEMO_RESET_STARTED").setPackage(PKG);

        // The secure "shopdemo" setting is not set yet, so this reset leaves the preferences in
        // place.
        send(reset);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("location_tag"));

        // With the secure value at 1, the same reset now clears every default preference and
        // returns the shortcut component to its default state.
        Settings.Secure.putInt(app.getContentResolver(), "shopdemo", 1);
        send(reset);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(SHORTCUT));
    }
}
