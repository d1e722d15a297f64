/*
 * Requests runtime permissions in one of two modes, chosen in onCreate from the launching intent's
 * extras. With previous_intent, it requests every required permission still denied and relaunches
 * that intent once nothing blocks it. Without it, it requests location access under the code
 * passed as location_dialog_id and reports the outcome to its caller through setResult. When
 * permissions were asked for before and no rationale is due, a dialog replaces the system request.
 * onRequestPermissionsResult, onActivityResult and onResume each end by finishing, relaunching or
 * setting a result.
 */
package com.samsung.android.beltetra.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.beltetra.R;

import app.beltetra.CameraDialogFragment;

import app.beltetra.ui.HostActivity;

import app.ar.drawing.DialogType;
import app.ar.drawing.SettingKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.support.CommonUtils;

import app.core.PermissionUtils;

public class RequestPermissionActivity extends HostActivity {
    /**
     * Intent relaunched once all required permissions are held; null selects the location-only
     * mode.
     */
    public Intent previousIntent;
    /**
     * Request code for the location request, echoed back as location_dialog_id. It is -1 when the
     * extra is absent, and 0 when the intent has no extras.
     */
    public int locationDialogId;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("RequestPermission", "onActivityResult requestCode: " + requestCode);
        // Request 12 relaunches the previous intent only if every required permission is now held;
        // otherwise the activity finishes without relaunching.
        if (requestCode == 12) {
            if (!PermissionUtils.hasAllPermissions(this.getApplicationContext(), PermissionUtils.getRequiredPermissions(this.getApplicationContext()))) {
                this.finish();
                return;
            }

            if (previousIntent != null) {
                launchPreviousIntent();
            }

            this.finish();
            this.overridePendingTransition(0, 0);
        } else if (requestCode == 13) {
            Intent intent = getIntent();
            intent.putExtra("location_dialog_id", locationDialogId);
            if (PermissionUtils.hasAllPermissions(this.getApplicationContext(), PermissionUtils.getRequiredPermissions(this.getApplicationContext()))) {
                this.setResult(-1, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } else {
                this.setResult(0, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
            this.finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("RequestPermission", "onCreate");
        BaseBundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // previous_intent takes precedence; location_dialog_id is read only when it is absent.
            previousIntent = (Intent) bundle.get("previous_intent");
            if (previousIntent == null) {
                locationDialogId = bundle.getInt("location_dialog_id", -1);
            }
        }

        // Requests start only on a fresh create, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            if (previousIntent != null) {
                Log.v("RequestPermission", "checkAllPermissionsGranted");

                ArrayList<String> deniedPermissions = new ArrayList<>();
                for (String permission : PermissionUtils.getRequiredPermissions(this.getApplicationContext())) {
                    if (this.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permission);
                    }
                }

                if (!deniedPermissions.isEmpty()) {
                    Log.v("RequestPermission", "checkAllPermissionsGranted : denied permissions = " + deniedPermissions.size());

                    // The preference keyed by the first denied permission marks an earlier
                    // request. If it is set and no denied permission asks for a rationale, a
                    // dialog is shown instead of requesting, which is the state Android reports
                    // after the user chose not to be asked again.
                    if (CommonUtils.getPrefBoolean(this.getApplicationContext(), deniedPermissions.get(0), false)) {
                        boolean shouldShowRationaleForAllPermissions = true;
                        for (String deniedPermission : deniedPermissions.toArray(new String[0])) {
                            if (this.shouldShowRequestPermissionRationale(deniedPermission)) {
                                shouldShowRationaleForAllPermissions = false;
                                break;
                            }
                        }

                        if (shouldShowRationaleForAllPermissions) {
                            // Stripping the location permissions decides the dialog: if only
                            // location ones were denied, the location dialog and message are used,
                            // otherwise the general ones.
                            deniedPermissions.removeAll(Arrays.asList(PermissionUtils.LOCATION_PERMISSIONS));
                            this.showPermissionDialog(
                                    deniedPermissions.isEmpty() ?
                                            DialogType.RUNTIME_PERMISSIONS_LOCATION : DialogType.RUNTIME_PERMISSIONS,
                                    getResources().getString(
                                            deniedPermissions.isEmpty() ?
                                                    R.string.runtime_permission_message_for_location : R.string.request_runtime_permission_message,
                                            this.getString(R.string.app_name))
                            );
                            return;
                        }
                    }

                    // Marks each denied permission as requested, so a later launch can take the
                    // dialog path.
                    for (String permission : deniedPermissions) {
                        if (!CommonUtils.getPrefBoolean(this.getApplicationContext(), permission, false)) {
                            CommonUtils.putPrefBoolean(this, permission, true);
                        }
                    }

                    // Every entry from LOCATION_PERMISSIONS is replaced by a single
                    // ACCESS_FINE_LOCATION appended at the end.
                    if (deniedPermissions.removeAll(Arrays.asList(PermissionUtils.LOCATION_PERMISSIONS))) {
                        deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    // onRequestPermissionsResult handles code 1. If nothing was denied, no request
                    // is made and the activity stays open, leaving onResume to relaunch when
                    // hasAllPermissions agrees.
                    this.requestPermissions(deniedPermissions.toArray(new String[0]), 1);
                }
            } else {
                Log.v("RequestPermission", "checkLocationPermissionGranted");
                if (!PermissionUtils.hasLocationPermission(this.getApplicationContext())) {
                    // The coarse-location preference marks an earlier location request. The dialog
                    // replaces the request only when no location permission asks for a rationale.
                    if (CommonUtils.getPrefBoolean(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
                        boolean shouldShowRationaleForAllPermissions = true;
                        for (String deniedPermission : PermissionUtils.LOCATION_PERMISSIONS) {
                            if (this.shouldShowRequestPermissionRationale(deniedPermission)) {
                                shouldShowRationaleForAllPermissions = false;
                                break;
                            }
                        }

                        if (shouldShowRationaleForAllPermissions) {
                            this.showPermissionDialog(
                                    DialogType.RUNTIME_PERMISSIONS_LOCATION,
                                    getResources().getString(
                                           R.string.runtime_permission_message_for_location,
                                           this.getString(R.string.app_name))
                            );
                            return;
                        }
                    }

                    if (!CommonUtils.getPrefBoolean(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
                        CommonUtils.putPrefBoolean(this, Manifest.permission.ACCESS_COARSE_LOCATION, true);
                    }

                    // Remember whether the rationale was shown before this request
                    if (PermissionUtils.descriptions == null) {
                        PermissionUtils.descriptions = new HashMap<>();
                    }
                    boolean shouldShowRationale = this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
                    PermissionUtils.descriptions.put(Manifest.permission.ACCESS_COARSE_LOCATION, shouldShowRationale);
                    // A due rationale means the user can still be asked, so the do-not-ask-again
                    // flag is cleared.
                    if (shouldShowRationale) {
                        getSharedPreferences("pref_permission_clicked_do_not_ask_again", Context.MODE_PRIVATE).edit()
                                .putBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, false).apply();
                    }

                    if (!getApplicationContext().getSharedPreferences("pref_permission_clicked_do_not_ask_again", Context.MODE_PRIVATE)
                            .getBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
                        // locationDialogId is the request code, and only codes 4 to 7 produce a
                        // result in onRequestPermissionsResult.
                        this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationDialogId);
                    } else {
                        this.showPermissionDialog(
                                DialogType.RUNTIME_PERMISSIONS_LOCATION,
                                getResources().getString(
                                        R.string.runtime_permission_message_for_location,
                                        this.getString(R.string.app_name))
                        );
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Location access is sampled before the loop and again for each location entry; any true
        // sample counts.
        boolean hasLocationPermission = PermissionUtils.hasLocationPermission(this.getApplicationContext());
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("RequestPermission", "onRequestPermissionsResult : " + requestCode);

        ArrayList<String> deniedPermissions = new ArrayList<>();
        // Location entries are judged by the current permission state, not their grant result;
        // every other entry counts as denied only by its grant result.
        for (int idx = 0; idx < permissions.length; idx++) {
            if (Arrays.asList(PermissionUtils.LOCATION_PERMISSIONS).contains(permissions[idx])) {
                hasLocationPermission |= PermissionUtils.hasLocationPermission(this.getApplicationContext());
            } else if (grantResults[idx] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permissions[idx]);
            }
        }

        if (!hasLocationPermission) {
            // Without location access, the LOCATION_TAG setting is reset to 0.
            CommonUtils.putPrefInt(0, this.getApplicationContext(), SettingKey.LOCATION_TAG.key);
        }

        // Code 1 ends previous-intent mode. Because location denials are not collected, the
        // relaunch happens when nothing outside location was denied; otherwise the activity just
        // finishes.
        if (requestCode == 1) {
            if (deniedPermissions.isEmpty()) {
                this.launchPreviousIntent();
                this.finish();
                this.overridePendingTransition(0, 0);
            } else {
                Log.w("RequestPermission", "At least one permission denied, can't continue: " + deniedPermissions);
                this.finish();
            }
        } else if (requestCode == 4
                || requestCode == 5
                || requestCode == 6
                || requestCode == 7) {
            // Codes 4 to 7 are location requests; the code itself is echoed back as
            // location_dialog_id.
            Intent intent = getIntent();
            intent.putExtra("location_dialog_id", requestCode);
            if (hasLocationPermission) {
                this.setResult(-1, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } else {
                boolean isDeniedAccessCoarseLocation = false;
                boolean isDoNotShowAccessCoarseLocation = false;

                final HashMap<String, Boolean> savedDescriptions = PermissionUtils.descriptions;
                if (savedDescriptions != null) {
                    isDeniedAccessCoarseLocation = Boolean.TRUE.equals(savedDescriptions.get(Manifest.permission.ACCESS_COARSE_LOCATION));
                }

                if (!this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    isDoNotShowAccessCoarseLocation = true;
                }

                // Do-not-ask-again is recorded only when a rationale was due before the request
                // and is no longer due after it.
                if (isDeniedAccessCoarseLocation && isDoNotShowAccessCoarseLocation) {
                    SharedPreferences sharedPrefs = getSharedPreferences("pref_permission_clicked_do_not_ask_again", Context.MODE_PRIVATE);
                    sharedPrefs.edit().putBoolean(Manifest.permission.ACCESS_COARSE_LOCATION, true).apply();
                }
                this.setResult(0, intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
            this.finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.v("RequestPermission", "onResume");
        // Runs on every resume, so once all required permissions are held and a previous intent
        // exists, it is relaunched even without a request result.
        if (PermissionUtils.hasAllPermissions(this.getApplicationContext(), PermissionUtils.getRequiredPermissions(this.getApplicationContext()))
                && previousIntent != null) {
            launchPreviousIntent();
            this.finish();
            this.overridePendingTransition(0, 0);
        }
    }

    public final void showPermissionDialog(DialogType dialogType, String message) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any dialog already shown under the same type tag, the enum ordinal, is dismissed first,
        // so only one of each type is shown.
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Integer.toString(dialogType.ordinal()));
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }

        dialogFragment = CameraDialogFragment.newInstanceWithText(dialogType, "", message);
        try {
            // show can throw IllegalStateException, for example after state has been saved; the
            // dialog is then skipped and the failure only logged.
            dialogFragment.show(transaction, Integer.toString(dialogType.ordinal()));
        } catch (IllegalStateException illegalStateException) {
            Log.e("RequestPermission", "showCameraDialog : " + illegalStateException.getMessage());
        }
    }

    public final void launchPreviousIntent() {
        // Intents carrying read or write URI grant flags are never relaunched here.
        boolean isRwUri = (previousIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) != 0;
        Log.d("RequestPermission", "checkUriPermissionIntent : " + isRwUri);
        if (!isRwUri) {
            // setFlags replaces all existing flags. FLAG_ACTIVITY_FORWARD_RESULT sends the
            // relaunched activity's result to this activity's caller.
            previousIntent.setFlags(
                    Intent.FLAG_ACTIVITY_FORWARD_RESULT |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);

            ComponentName target = previousIntent.resolveActivity(this.getPackageManager());
            // Only intents that resolve to an activity in this app's own package are started.
            if (target == null || !this.getPackageName().equals(target.getPackageName())) {
                Log.e("RequestPermission", "Activity is not found");
                return;
            }

            try {
                this.startActivity(previousIntent);
            } catch (ActivityNotFoundException activityNotFoundException) {
                Log.e("RequestPermission", "Activity is not found");
            }
        }
    }
}
