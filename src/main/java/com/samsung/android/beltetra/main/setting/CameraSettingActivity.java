/*
 * Hosts the camera settings screen. onCreate accepts only a full-window launch that carries
 * CameraSettings in its intent and has runtime permissions, then shows a
 * PreferenceSettingFragment. Location tagging runs through requestHighAccuracyLocationMode,
 * onActivityResult and setLocationTagChecked, which flips the fragment's switch and writes the
 * same value into its CameraSettings. Back and up pop nested fragment pages before finishing, and
 * a GPS EULA dialog chosen in onActivityResult waits for the next onResume. Multi-window mode is
 * refused at create, at resume and on change.
 */
package com.samsung.android.beltetra.main.setting;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.ActionBar;

import app.settings.ui.CameraSettings;
import app.ar.drawing.DialogType;
import app.ar.drawing.SettingKey;
import app.beltetra.ui.HostActivity;
import app.beltetra.ui.MultiBroadcastReceiver;
import app.camera.util.SystemUtil;
import app.core.PermissionUtils;
import app.settings.ui.PreferenceSettingFragment;

import camera.feature.FeatureFlags;

import com.samsung.android.beltetra.R;

import app.camera.sensors.LastLocationProvider;

import java.util.ArrayList;

import app.util.ViewAlphaUtils;

public class CameraSettingActivity extends HostActivity {

    /**
     * Set by result dialog 7 in onActivityResult and consumed in onResume, where the fragment can
     * show a dialog.
     */
    public boolean pendingEulaDialog = false;
    public boolean subActivityStarted = false;
    /**
     * Set only from the 2035 result; once true, isLocationEnabled reports true even while the
     * network provider is off.
     */
    public boolean locationSettingsChanged = false;
    public LocationManager locationManager;
    public PreferenceSettingFragment settingsFragment;

    /**
     * Registered in onCreate for the update-check-completed local broadcast and unregistered in
     * onDestroy.
     */
    public final MultiBroadcastReceiver updateCheckReceiver = new MultiBroadcastReceiver(7, this);

    /**
     * Linear search over every SettingKey; returns null when nothing matches, including for a null
     * key, since equals(null) is false.
     */
    public static SettingKey findSettingKey(String key) {
        for (SettingKey settingKey : SettingKey.values()) {
            if (settingKey.key != null && settingKey.key.equals(key)) {
                return settingKey;
            }
        }
        return null;
    }

    public final CameraSettings getCameraSettings() {
        // A null result makes onCreate finish; multi-window mode always yields null.
        if (isInMultiWindowMode()) {
            return null;
        }
        Bundle parcel = getIntent().getBundleExtra("camera-parcel");
        if (parcel == null) {
            Log.w("CameraSettingActivity", "Bundle is null.");
            return null;
        }
        CameraSettings settings = parcel.getParcelable("setting");
        Log.v("CameraSettingActivity", "CameraSettings[Parcel] given by " + settings);
        return settings;
    }

    public final boolean isLocationEnabled() {
        // The LocationManager is fetched once, on first use.
        if (locationManager == null) {
            this.locationManager = (LocationManager) getSystemService("location");
        }
        return locationManager.isProviderEnabled("network") || locationSettingsChanged;
    }

    public final void requestHighAccuracyLocationMode() {
        Log.v("CameraSettingActivity", "requestHighAccuracyLocationMode");
        if (isLocationEnabled()) {
            Log.v("CameraSettingActivity",
                    "network provider enabled is true. Set location tag on.");
            setLocationTagChecked(true);
        } else if (FeatureFlags.isChina && !SystemUtil.isPlayServicesEnabled(getApplicationContext())) {
            Log.v("CameraSettingActivity",
                    "Google Play services is disabled, ignore to request high accuracy location mode");
            setLocationTagChecked(true);
        } else {
            LastLocationProvider.requestLocationEnable(this);
        }
    }

    public final void setLocationTagChecked(boolean enabled) {
        PreferenceSettingFragment preferences = this.settingsFragment;
        if (preferences != null) {
            String key = SettingKey.LOCATION_TAG.key;
            CameraSwitchPreference switchPreference =
                    (CameraSwitchPreference) (key == null ? null : preferences.findPreference(key));
            if (switchPreference != null) {

                CompoundButton switchButton = switchPreference.switchWidget;
                // An unbound switch counts as unchecked, so enabling always writes while disabling
                // an unbound switch writes nothing; for example, enabled true with switchWidget
                // null sets the preference checked and stores location tag 1.
                if (enabled != (switchButton != null && switchButton.isChecked())) {
                    switchPreference.setChecked(enabled);
                    ((CameraSettings) preferences.cameraSettings)
                            .setLocationTag(Boolean.valueOf(enabled).booleanValue() ? 1 : 0);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("CameraSettingActivity", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Request 2001: an OK result with data picks the next step from the dialog id, an OK
        // result whose data has no extras changes nothing, and any other result unchecks the
        // location tag.
        if (requestCode == 2001) {
            if (resultCode == -1 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int dialogId = bundle.getInt("location_dialog_id");
                    // values()[dialogId].ordinal() equals dialogId, so the cases test the raw id:
                    // 5 and 6 retry the location request, and 7 defers the EULA dialog to
                    // onResume. An id at or beyond the enum size throws.
                    switch (DialogType.values()[dialogId].ordinal()) {
                        case 5:
                        case 6:
                            requestHighAccuracyLocationMode();
                            return;
                        case 7:
                            this.pendingEulaDialog = true;
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
            setLocationTagChecked(false);
        } else if (requestCode == 2035) {
            if (resultCode == -1) {
                Log.v("CameraSettingActivity", "All required changes were successfully made");
                this.locationSettingsChanged = true;
                setLocationTagChecked(true);
            } else if (resultCode == 0) {
                Log.v("CameraSettingActivity",
                        "The user was asked to change settings, but choose not to");
                this.locationSettingsChanged = false;
                setLocationTagChecked(false);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the status bar and margin setup of onStart and onCreate so the layout follows
        // rotation.
        SystemUtil.setStatusBarVisible(this, newConfig.orientation);
        View content = findViewById(R.id.listContainer);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        SystemUtil.applyHorizontalMargins(this, lp);
        content.setLayoutParams(lp);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("CameraSettingActivity", "onCreate");
        // Every early exit comes before the broadcast registration and setContentView, so a
        // bailed-out launch sets no layout; on missing permissions onCreate returns without
        // finishing.
        if (isInMultiWindowMode()) {
            Toast.makeText(this, getResources().getString(R.string.not_support_multiwindow,
                    getResources().getString(R.string.settings)), Toast.LENGTH_LONG).show();
            finish();
            return;
        } else if (getCameraSettings() == null) {
            Log.w("CameraSettingActivity", "Finish. CameraSettings is null.");
            finish();
            return;
        } else if (!PermissionUtils.ensureRuntimePermissions(this)) {
            return;
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.updateCheckReceiver, new IntentFilter("camera.action.UPDATE_CHECK_COMPLETED"));

        setContentView(R.layout.camera_setting_root);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Pops every back stack entry so the freshly created fragment is the only page.
        int i = getSupportFragmentManager().getBackStackEntryCount();
        if (i > 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // pops the whole back stack
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        this.settingsFragment = new PreferenceSettingFragment();
        this.settingsFragment.setArguments(new Bundle());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // Added with a null tag; setLocationTagChecked reaches this fragment through the
        // settingsFragment field.
        beginTransaction.replace(R.id.listContainer, this.settingsFragment, null);
        beginTransaction.commit();

        View content = findViewById(R.id.listContainer);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        SystemUtil.applyHorizontalMargins(this, lp);
        content.setLayoutParams(lp);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.v("CameraSettingActivity", "onDestroy");
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.updateCheckReceiver);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. A nested settings page is popped and the title reset to
        // Settings. At the top level the activity finishes, or, with the reverse_create extra,
        // returns result 0 and finishes its whole affinity. Back is always consumed.
        if (keyCode == 4) {
            Log.d("CameraSettingActivity", "BACK KEY PRESSED!");
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                ViewAlphaUtils.logScreen("007");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.settings);
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack();
                return true;
            }
            if (getIntent().getBooleanExtra("reverse_create", false)) {
                setResult(0, null);
                finishAffinity();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.v("CameraSettingActivity", "onMultiWindowModeChanged");
        if (isInMultiWindowMode) {
            Toast.makeText(this, getResources().getString(R.string.not_support_multiwindow,
                    getResources().getString(R.string.settings)), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Same popping as the back key, but the up button ignores reverse_create and just
        // finishes.
        if (item.getItemId() == android.R.id.home) {
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                ViewAlphaUtils.logScreen("007");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.settings);
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.popBackStack();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.v("CameraSettingActivity", "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.v("CameraSettingActivity", "onResume");
        if (isInMultiWindowMode()) {
            Toast.makeText(this, getResources().getString(R.string.not_support_multiwindow,
                    getResources().getString(R.string.settings)), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.subActivityStarted = false;
        // Shown here because onActivityResult runs before onResume; the flag is cleared even when
        // no fragment exists, so the dialog is dropped then.
        if (this.pendingEulaDialog) {
            PreferenceSettingFragment fragment = this.settingsFragment;
            if (fragment != null) {
                fragment.showDialog(
                        FeatureFlags.isChina ? DialogType.GPS_EULA_CHINA_FROM_SETTING : DialogType.GPS_EULA_FROM_SETTING);
            }
            this.pendingEulaDialog = false;
        }
        ViewAlphaUtils.logScreen("007");
    }

    @Override
    public final void onStart() {
        super.onStart();
        SystemUtil.setStatusBarVisible(this, getResources().getConfiguration().orientation);
    }
}
