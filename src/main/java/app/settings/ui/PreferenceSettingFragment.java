/*
 * Builds and drives the camera settings screen: the preference tree is inflated from XML, entries
 * the device or installed apps don't support are pruned, and each remaining entry is wired to this
 * fragment as its change listener and, for link-style entries, its click listener. Switch states
 * are read from and written to the CameraSettings object owned by the hosting
 * CameraSettingActivity. Lifecycle callbacks re-read that object and push stored values back into
 * the switches. Dialogs are shown and dismissed through the parent fragment manager, tagged by
 * dialog type.
 */
package app.settings.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import app.beltetra.CameraDialogFragment;
import app.settings.ui.CameraSettings;
import app.ar.drawing.DialogType;
import app.ar.drawing.SettingKey;
import camera.feature.FeatureFlags;
import app.support.CommonUtils;
import app.util.ViewAlphaUtils;

import com.samsung.android.beltetra.main.setting.CameraSettingActivity;
import com.samsung.android.beltetra.main.setting.CameraSwitchPreference;
import com.samsung.android.beltetra.main.setting.PermissionsActivity;
import com.samsung.android.beltetra.main.setting.aboutpage.AboutCameraActivity;

public class PreferenceSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Static, so one map is shared by every instance; it turns a preference key into the service
     * code passed to ViewAlphaUtils.logEvent on clicks and switch changes.
     */
    public static final ServiceCodeMap serviceCodeMap = new ServiceCodeMap();
    /**
     * Re-read from getActivity() in onCreatePreferences and onResume; every click, lookup and
     * sub-activity launch goes through it, so it must be set before any listener fires.
     */
    public CameraSettingActivity settingActivity = null;
    public CameraSettings cameraSettings = null;
    /**
     * Set only after the first full build of the tree; until then syncPreferenceState returns at
     * once and onCreatePreferences inflates instead of syncing.
     */
    public boolean initialized = false;
    /**
     * Holds this fragment so updatePreferenceAttributes can register it as each entry's change
     * listener.
     */
    public final Preference.OnPreferenceChangeListener clickHandler;

    public PreferenceSettingFragment() {
        this.clickHandler = this;
        Log.v("PrefSettingFragment", "PreferenceSettingFragment");
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Each resume re-reads the activity and its CameraSettings, then re-checks every switch
     * against the stored values.
     */
    @Override
    public final void onResume() {
        super.onResume();
        CameraSettingActivity cameraSettingActivity = (CameraSettingActivity) this.getActivity();
        settingActivity = cameraSettingActivity;
        if (cameraSettingActivity == null) {
            Log.w("PrefSettingFragment", "onResume : activity is null");
            return;
        }
        cameraSettings = cameraSettingActivity.getCameraSettings();
        if (cameraSettings == null) {
            Log.w("PrefSettingFragment", "Finish. CameraSettings is null.");
            // Without CameraSettings nothing can be read or saved, so the whole settings activity
            // is closed instead of showing stale switches.
            settingActivity.finish();
        } else {
            this.syncAllPreferences(this.getPreferenceScreen());
        }
    }

    @Override
    public final void onStop() {
        // The location-related dialogs are dismissed before super.onStop() runs.
        this.dismissDialog(DialogType.GPS_EULA_FROM_SETTING);
        this.dismissDialog(DialogType.GPS_EULA_CHINA_FROM_SETTING);
        this.dismissDialog(DialogType.LOCATION_TAG_GUIDE_FROM_SETTING);
        this.dismissDialog(DialogType.LOCATION_TAG_GUIDE_CHINA_FROM_SETTING);
        super.onStop();
    }

    /**
     * Runs the inflate, prune and wire steps only on the first call; a later call, with the tree
     * already built, only refreshes switch states.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        CameraSettingActivity cameraSettingActivity = (CameraSettingActivity) this.getActivity();
        this.settingActivity = cameraSettingActivity;
        if (cameraSettingActivity == null) {
            Log.w("PrefSettingFragment", "onCreatePreferences : activity is null");
            return;
        }
        cameraSettings = cameraSettingActivity.getCameraSettings();
        if (cameraSettings == null) {
            Log.w("PrefSettingFragment", "Finish. CameraSettings is null.");
            settingActivity.finish();
            return;
        }
        if (!initialized) {
            synchronized (this) {
                // Pruning comes before wiring so removed entries never get listeners; initialized
                // is set last, so syncPreferenceState stays a no-op during this build.
                setPreferencesFromResource(com.samsung.android.beltetra.R.xml.preference_settings, rootKey);
                this.removeUnsupportedPreferences();
                this.updatePreferenceAttributes(this.getPreferenceScreen());
                initialized = true;
            }
        } else {
            this.syncAllPreferences(this.getPreferenceScreen());
        }
    }

    /**
     * Handles only entries whose keys have no SettingKey, since updatePreferenceAttributes
     * attaches this click listener to those alone.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        Log.v("PrefSettingFragment", "onPreferenceClick - prefKey : " + prefKey);
        if (prefKey == null) {
            return false;
        }
        // The service code for the key is logged before the switch below picks the action.
        ViewAlphaUtils.logEvent((String) serviceCodeMap.get(prefKey));
        switch (prefKey) {
            case "contact_us": {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("voc://view/contactUs"));
                intent.putExtra("packageName", settingActivity.getPackageName());
                intent.putExtra("appId", "YOUR_APP_ID");
                // The contact page is opened only if some activity resolves the intent; otherwise
                // the click does nothing and the sub-activity flag stays unchanged.
                if (intent.resolveActivity(settingActivity.getPackageManager()) != null) {
                    settingActivity.startActivity(intent);
                    settingActivity.subActivityStarted = true;
                }
                break;
            }
            case "about_camera": {
                // subActivityStarted lives on the activity and is set after each launch here, so a
                // second tap before it is cleared is ignored; only the about and permissions
                // entries check it.
                if (settingActivity.subActivityStarted) {
                    Log.w("CameraSettingActivity",
                            "startAboutCameraActivity : Ignored. already sub activity was started");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(settingActivity.getApplicationContext(), AboutCameraActivity.class);
                    try {
                        settingActivity.startActivity(intent);
                        settingActivity.subActivityStarted = true;
                    } catch (ActivityNotFoundException e) {
                        Log.e("CameraSettingActivity", e.toString());
                    }
                }
                break;
            }
            case "permissions": {
                if (settingActivity.subActivityStarted) {
                    Log.w("CameraSettingActivity",
                            "startPermissionsActivity : Ignored. already sub activity was started");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(settingActivity, PermissionsActivity.class);
                    try {
                        settingActivity.startActivity(intent);
                        settingActivity.subActivityStarted = true;
                    } catch (ActivityNotFoundException e) {
                        Log.e("CameraSettingActivity", e.toString());
                    }
                }
                break;
            }
            case "tenor_privacy_policy": {
                Log.v("CameraSettingActivity", "startTenorPrivacyPolicyActivity");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://tenor.com/legal-privacy"));
                try {
                    settingActivity.startActivity(intent);
                    settingActivity.subActivityStarted = true;
                } catch (ActivityNotFoundException e) {
                    Log.e("CameraSettingActivity", "Error while launching Tenor license url. " + e.getMessage());
                }
                break;
            }
            case "giphy_privacy_policy": {
                Log.v("CameraSettingActivity", "startGiphyPrivacyPolicyActivity");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://giphy.com/privacy"));
                try {
                    settingActivity.startActivity(intent);
                    settingActivity.subActivityStarted = true;
                } catch (ActivityNotFoundException e) {
                    Log.e("CameraSettingActivity", "Error while launching Giphy license url. " + e.getMessage());
                }
                break;
            }
        }
        // Returning false leaves the click unmarked as handled, whichever branch ran.
        return false;
    }

    /**
     * A switch change is stored in CameraSettings, except turning on the location tag or the GIF
     * privacy policy setting: those first show their dialog, whose confirmation checks the switch
     * and stores the value, so the change itself is refused.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String prefKey = preference.getKey();
        SettingKey settingKey = CameraSettingActivity.findSettingKey(prefKey);
        Log.v("PrefSettingFragment", "onPreferenceChange - prefKey : " + prefKey + ", newValue : " + newValue);
        if (settingKey == null || cameraSettings == null) {
            return false;
        }
        // Non-Boolean values, such as list selections, are accepted without being stored in
        // CameraSettings or logged.
        if (!(newValue instanceof Boolean)) {
            return true;
        }
        // A switch turned on gives value 1, logged as "1"; turned off gives 0, logged as "0", when
        // the key has a service code.
        int value = (Boolean) newValue ? 1 : 0;
        String serviceCode = serviceCodeMap.get(prefKey);
        if (serviceCode != null) {
            ViewAlphaUtils.logEvent(serviceCode, String.valueOf(value));
        }
        // The China variant of the location guide is chosen when FeatureFlags.isChina is set;
        // returning false keeps the switch off until the dialog confirms.
        if (value == 1 && settingKey == SettingKey.LOCATION_TAG) {
            this.showDialog(FeatureFlags.isChina ? DialogType.LOCATION_TAG_GUIDE_CHINA_FROM_SETTING : DialogType.LOCATION_TAG_GUIDE_FROM_SETTING);
            return false;
        }
        if (value == 1 && settingKey == SettingKey.GIF_PRIVACY_POLICY_SETTINGS) {
            this.showDialog(DialogType.GIF_PRIVACY_POLICY_SETTING_DLG);
            return false;
        }
        cameraSettings.setSettingValue(settingKey, value);
        return true;
    }

    /**
     * Recurses only into PreferenceCategory children; every other entry, including other group
     * types, is synced directly.
     */
    public final void syncAllPreferences(PreferenceGroup preferenceGroup) {
        int preferenceCount = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                this.syncAllPreferences((PreferenceGroup) preference);
            } else {
                this.syncPreferenceState(preference);
            }
        }
    }

    public final void syncPreferenceState(Preference preference) {
        // This does nothing until the first onCreatePreferences has finished building the tree.
        if (!initialized) {
            return;
        }
        String prefKey = preference.getKey();
        SettingKey settingKey = settingActivity.findSettingKey(prefKey);
        if (settingKey == null) {
            return;
        }
        String settingKeyPreference = settingKey.key;
        // The entry to update is looked up again by the SettingKey's own key, so a missing key
        // leaves preference null and the instanceof check skips it.
        preference = settingKeyPreference == null ? null : findPreference(settingKeyPreference);
        if (preference instanceof CameraSwitchPreference) {
            Log.v("PrefSettingFragment", "setChecked : " + settingKey.name().toLowerCase() + " settingValue=" + ((CameraSettings) cameraSettings).getSettingValue(settingKey));
            ((CameraSwitchPreference) preference).setChecked(((CameraSettings) cameraSettings).getSettingValue(settingKey) != 0);
        }
    }

    /**
     * Walks the tree depth-first through categories; for each leaf, entries with a SettingKey get
     * their values from CameraSettings, while the rest are matched by key to set titles and click
     * listeners.
     */
    public final void updatePreferenceAttributes(PreferenceGroup preferenceGroup) {
        int preferenceCount = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            SettingKey key;
            Preference preference = preferenceGroup.getPreference(i);
            SettingKey settingKey = settingActivity.findSettingKey(preference.getKey());
            if (preference instanceof PreferenceCategory) {
                updatePreferenceAttributes((PreferenceGroup) preference);
                continue;
            }
            // Every non-category entry, switch or not, routes value changes to onPreferenceChange.
            preference.setOnPreferenceChangeListener(clickHandler);
            // During the first build initialized is still false, so this returns at once and the
            // switch branch below sets the checked state instead.
            syncPreferenceState(preference);
            if (settingKey != null) {
                if (preference instanceof CameraSwitchPreference) {
                    CameraSwitchPreference cameraSwitchPreference = (CameraSwitchPreference) preference;
                    key = settingActivity.findSettingKey(cameraSwitchPreference.getKey());
                    if (key == null) {
                        Log.v("PrefSettingFragment", "updatePreferenceAttr : settingKey is null");
                        continue;
                    }
                    // The app shortcut title is a format string filled with the app name.
                    if (key == SettingKey.APP_SHORTCUT) {
                        Object[] objArr = new Object[]{getString(com.arcsoft.libarccommon.R.string.app_name)};
                        String string = getResources().getString(com.samsung.android.beltetra.R.string.Title_App_Shortcut, objArr);
                        cameraSwitchPreference.setTitle(string);
                    }
                    // Both the default and the current checked state come from CameraSettings; a
                    // stored value of 0 is off, any other value is on.
                    cameraSwitchPreference.setDefaultValue(((CameraSettings) cameraSettings).getDefaultValue(key));
                    cameraSwitchPreference.setChecked(((CameraSettings) cameraSettings).getSettingValue(key) != 0);
                    continue;
                }
                if (!(preference instanceof ListPreference)) continue;
                ListPreference listPreference = (ListPreference) preference;
                // List entries with a setting key get no click listener here. Only
                // setValue(getValue()) is applied to them.
                listPreference.setValue(listPreference.getValue());
                continue;
            }
            // Only entries without a SettingKey reach here; keys not listed below keep no click
            // listener.
            String prefKey = preference.getKey();
            switch (prefKey) {
                case "about_camera":
                    Object[] objArr = new Object[]{getString(com.arcsoft.libarccommon.R.string.app_name)};
                    String string = getResources().getString(com.samsung.android.beltetra.R.string.setting_about, objArr);
                    preference.setTitle(string);
                    preference.setOnPreferenceClickListener(this);
                    this.updateAboutBadge();
                    break;
                case "contact_us":
                case "permissions":
                case "giphy_privacy_policy":
                case "tenor_privacy_policy":
                    preference.setOnPreferenceClickListener(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the badge widget when the stored boolean "pref_update_badge_enabled" is true; it reads
     * false when the value is absent.
     */
    public final void updateAboutBadge() {
        Preference preference = this.findPreference("about_camera");
        if (preference != null) {
            boolean updateBadge = CommonUtils.getPrefBoolean(settingActivity.getApplicationContext(), "pref_update_badge_enabled", false);
            if (updateBadge) {
                preference.setWidgetLayoutResource(com.samsung.android.beltetra.R.layout.about_page_badge);
            } else {
                // Resource id 0 clears the widget layout, so a previously shown badge goes away.
                preference.setWidgetLayoutResource(0);
            }
        }
    }

    /**
     * GIF policy entries are kept only when FeatureFlags.isNotChina is set; the contact entry
     * needs a minimum installed version of a separate package.
     */
    public final void removeUnsupportedPreferences() {
        if (!FeatureFlags.isNotChina) {
            this.removePreference("tenor_privacy_policy");
            this.removePreference("giphy_privacy_policy");
            this.removePreference(SettingKey.GIF_PRIVACY_POLICY_SETTINGS.key);
        }
        boolean supportVOC = false;
        Context context = this.requireContext();
        try {
            // A missing package throws NameNotFoundException, which leaves supportVOC false, so
            // the contact entry is removed.
            long versionCode = context.getPackageManager().getPackageInfo("com.samsung.android.voc", PackageManager.PackageInfoFlags.of(0L)).getLongVersionCode();
            supportVOC = versionCode >= 170001000L;
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed
        }
        if (!supportVOC) {
            this.removePreference("contact_us");
        }
    }

    /**
     * Does nothing when no entry has this key or the entry has no parent group.
     */
    public final void removePreference(String preferenceKey) {
        Preference preference = findPreference(preferenceKey);
        if (preference != null) {
            Log.v("PrefSettingFragment", "removePreference: preference=" + preference.getKey());
            PreferenceGroup parent = preference.getParent();
            if (parent != null) {
                parent.removePreference(preference);
            }
        }
    }

    /**
     * Any dialog of the same type still attached is dismissed first, so at most one per type is
     * tagged at a time.
     */
    public final void showDialog(DialogType dialogType) {
        FragmentManager fragmentManager = this.getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag is the DialogType ordinal as text, which dismissDialog uses to find the same
        // fragment.
        DialogFragment oldDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(Integer.toString(dialogType.ordinal()));
        if (oldDialog != null) {
            oldDialog.dismiss();
        }
        DialogFragment dialog = CameraDialogFragment.newInstance(dialogType);
        try {
            // show commits the transaction; an IllegalStateException, such as after the state has
            // been saved, is logged and no dialog appears.
            dialog.show(fragmentTransaction, Integer.toString(dialogType.ordinal()));
        } catch (IllegalStateException e) {
            Log.e("PrefSettingFragment", "showCameraDialog : " + e.getMessage());
        }
    }

    /**
     * Finds the dialog by its ordinal tag and dismisses it; when none is attached, nothing
     * happens.
     */
    public final void dismissDialog(DialogType dialogType) {
        DialogFragment fragment = (DialogFragment) this.getParentFragmentManager().findFragmentByTag(Integer.toString(dialogType.ordinal()));
        if (fragment == null) {
            return;
        }
        fragment.dismiss();
    }
}
