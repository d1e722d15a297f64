/*
 * Handles button presses on CameraDialogFragment dialogs, with the action fixed at construction:
 * open a storage analysis screen, finish the host for some dialog types, run a type-specific
 * follow-up such as a permission or settings request, or open the dashboard in the package from
 * SystemUtil.getSmartManagerPackage. Actions 1 and 2 read the DialogType from the fragment's "id"
 * argument, use its ordinal to decide what happens to the host activity, and then dismiss the
 * fragment. Actions 0 and 3 only start an activity and log when none can handle the intent.
 */
package app.beltetra;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.setting.CameraSettingActivity;
import com.samsung.android.beltetra.main.setting.CameraSwitchPreference;

import app.ar.drawing.DialogType;
import app.ar.drawing.SettingKey;
import app.beltetra.ui.HostActivity;
import app.camera.util.SystemUtil;
import app.core.PermissionUtils;
import app.settings.ui.CameraSettings;
import app.settings.ui.PreferenceSettingFragment;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final DialogFragment dialog;
    /**
     * 0 storage analysis, 1 and 2 type-dependent handling followed by dismissal, 3 dashboard; only
     * the constructor sets it.
     */
    public int action;

    // Each overload selects one of the actions handled in onClick.
    public DialogButtonListener(CameraDialogFragment dialog, int index) {
        // The int argument is never read; it only selects this overload and so action 1.
        this((DialogFragment) dialog, 1);
    }

    public DialogButtonListener(CameraDialogFragment dialog) {
        this((DialogFragment) dialog, 0);
    }

    /**
     * The AppUtils argument is never read; it only selects action 3.
     */
    public DialogButtonListener(CameraDialogFragment dialog, AppUtils utils) {
        this((DialogFragment) dialog, 3);
    }

    /**
     * The value only selects action 2; a call passing an AppUtils resolves to the more specific
     * AppUtils overload instead.
     */
    public DialogButtonListener(CameraDialogFragment dialog, Object value) {
        this((DialogFragment) dialog, 2);
    }

    /**
     * Actions 0 to 3 cast the dialog to CameraDialogFragment; any other value does nothing.
     */
    public DialogButtonListener(DialogFragment dialog, int index) {
        this.action = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int zero = 0;
        int action = this.action;
        DialogFragment dialog = this.dialog;
        switch (action) {
            case 0: {
                // If no activity handles this action, startActivity throws
                // ActivityNotFoundException, which is logged and swallowed.
                Intent intent = new Intent("com.sec.android.app.myfiles.RUN_STORAGE_ANALYSIS");
                try {
                    ((CameraDialogFragment) dialog).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("CameraDialog", "OnAnalyzeStorageClickListener - Activity is not found");
                }
                return;
            }
            case 1: {
                DialogType[] dialogTypes = DialogType.values();
                CameraDialogFragment fragment = (CameraDialogFragment) dialog;
                // The "id" argument holds a DialogType ordinal; a missing key reads as 0, a value
                // outside the enum throws ArrayIndexOutOfBoundsException, and null arguments throw
                // NullPointerException.
                DialogType dialogType = dialogTypes[fragment.getArguments().getInt("id")];
                // Ordinals 12, 14 and 15 just finish the host; 13 also sets a result carrying the
                // dialog type; any other ordinal goes straight to dismissal.
                switch (dialogType.ordinal()) {
                    case 12:
                    case 14:
                    case 15: {
                        fragment.getActivity().finish();
                        break;
                    }
                    case 13: {
                        Intent intent = fragment.getActivity().getIntent();
                        intent.putExtra("location_dialog_id", dialogType);
                        // Result code 0 equals RESULT_CANCELED, and addFlags(1) sets
                        // FLAG_GRANT_READ_URI_PERMISSION on the intent being returned.
                        fragment.getActivity().setResult(0, intent.addFlags(1));
                        fragment.getActivity().finish();
                        break;
                    }
                }

                CopyOnWriteArrayList listeners = CameraDialogFragment.listeners;
                // Dismissal follows any finish call and happens for every dialog type.
                fragment.dismiss();
                return;
            }
            case 2: {
                DialogType[] dialogTypes = DialogType.values();
                CameraDialogFragment fragment = (CameraDialogFragment) dialog;
                DialogType dialogType = dialogTypes[fragment.getArguments().getInt("id")];
                // Ordinal dispatch: 2 finishes the host, 15 calls
                // SystemUtil.openGalaxyStoreUpdate, 18 turns on the GIF privacy switch, 4, 5 and 6
                // request location permission, and 12 and 13 open this app's system details page;
                // any other ordinal only dismisses.
                int ordinal = dialogType.ordinal();
                if (ordinal != 2) {
                    if (ordinal != 15) {
                        if (ordinal != 18) {
                            // When the permission request is not started, 4 falls back through
                            // BelteTraActivity and 5 or 6 through CameraSettingActivity, so the
                            // host activity must be that type.
                            if (ordinal != 4) {
                                if (ordinal != 5 && ordinal != 6) {
                                    if (ordinal == 12 || ordinal == 13) {
                                        FragmentActivity activity = fragment.getActivity();
                                        // The ordinal doubles as the request code, so the settings
                                        // result comes back tagged 12 or 13.
                                        int requestCode = dialogType.ordinal();
                                        String[] allPermissions = PermissionUtils.ALL_PERMISSIONS;
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
                                        // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                                        intent.addFlags(268435456);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(":settings:fragment_args_key", "permission_settings");
                                        intent.putExtra(":settings:show_fragment_args", bundle);
                                        try {
                                            activity.startActivityForResult(intent, requestCode);
                                        } catch (ActivityNotFoundException e) {
                                            Log.e("PermissionUtils", "startApplicationSettingInfo - Activity is not found!");
                                        }
                                    }
                                } else if (!PermissionUtils.startLocationPermissionRequest(fragment.getActivity(), dialogType.ordinal())) {
                                    ((CameraSettingActivity) fragment.getActivity()).requestHighAccuracyLocationMode();
                                }
                            } else if (!PermissionUtils.startLocationPermissionRequest(fragment.getActivity(), dialogType.ordinal())) {
                                ((BelteTraActivity) fragment.getActivity()).requestHighAccuracyLocationMode();
                            }
                        } else {
                            // The cast requires a HostActivity host, but only a
                            // CameraSettingActivity host changes anything here.
                            HostActivity host = (HostActivity) fragment.getActivity();
                            if (host instanceof CameraSettingActivity) {
                                PreferenceSettingFragment settingsFragment = ((CameraSettingActivity) host).settingsFragment;
                                if (settingsFragment != null) {
                                    String key = SettingKey.GIF_PRIVACY_POLICY_SETTINGS.key;
                                    CameraSwitchPreference preference = (CameraSwitchPreference) (key == null ? null : settingsFragment.findPreference(key));
                                    if (preference != null) {
                                        CompoundButton button = preference.switchWidget;
                                        // The setting is written and the switch checked only when
                                        // the switch widget is absent or unchecked; a switch that
                                        // is already checked is left alone.
                                        if (1 != (button != null && button.isChecked() ? 1 : zero)) {
                                            ((CameraSettings) settingsFragment.cameraSettings).setGifPrivacyPolicySetting(1);
                                            preference.setChecked(true);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        SystemUtil.openGalaxyStoreUpdate(fragment.getActivity());
                    }
                } else {
                    fragment.getActivity().finish();
                }

                CopyOnWriteArrayList listeners = CameraDialogFragment.listeners;
                fragment.dismiss();
                return;
            }
            case 3: {
                Intent intent = new Intent();
                intent.setAction("com.samsung.android.sm.ACTION_DASHBOARD");
                // setPackage limits resolution to that one package; if it has no matching
                // activity, the exception is logged below.
                intent.setPackage(SystemUtil.getSmartManagerPackage());
                try {
                    ((CameraDialogFragment) dialog).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("CameraDialog", "OnSmartManagerButtonClickListener - Activity is not found");
                }
                return;
            }
        }
    }
}
