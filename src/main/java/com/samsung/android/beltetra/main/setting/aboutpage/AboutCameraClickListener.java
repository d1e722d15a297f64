/*
 * Handles clicks on the about page's update button, open-source button and service notice, telling
 * them apart by view id. It reads and writes the fragment's public fields directly,
 * mCheckingStatus among them, and reads the network state from the host activity before each
 * decision.
 */
package com.samsung.android.beltetra.main.setting.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.samsung.android.beltetra.R;

import app.camera.util.SystemUtil;

import app.support.CommonUtils;

import app.util.ViewAlphaUtils;

public final class AboutCameraClickListener implements View.OnClickListener {
    public final AboutCameraActivity.AboutCameraFragment fragment;

    public AboutCameraClickListener(AboutCameraActivity.AboutCameraFragment aboutCameraFragment) {
        this.fragment = aboutCameraFragment;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Read on every click, though only the update button's branches use it.
        NetworkInfo networkInfo = this.fragment.mActivity.connectivityManager.getActiveNetworkInfo();

        Intent intent;

        if (id != R.id.about_page_button_open_source) {
            if (id == R.id.about_page_update_button) {
                // Status 3 means the button currently shows Retry.
                if (this.fragment.mCheckingStatus == 3) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // Reset to -2 first because startUpdateCheck starts a check only from that
                        // state; INVISIBLE keeps the button's space so the row does not shift
                        // while the progress bar shows.
                        this.fragment.mCheckingStatus = -2;
                        this.fragment.mUpdateButton.setVisibility(View.INVISIBLE);
                        this.fragment.mUpdateButton.setText(R.string.about_page_update_button);
                        this.fragment.updateLayout();
                        this.fragment.mProgressBar.setVisibility(View.VISIBLE);
                        this.fragment.mAvailableText.setVisibility(View.INVISIBLE);
                        this.fragment.startUpdateCheck();
                    } else {
                        // Cancels the previous toast so repeated taps replace it rather than queue
                        // several.
                        Toast toast = this.fragment.mToast;
                        if (toast != null) {
                            toast.cancel();
                        }
                        this.fragment.mToast = Toast.makeText(this.fragment.mActivity, this.fragment.getString(R.string.no_network_connection_error), Toast.LENGTH_LONG);
                        this.fragment.mToast.show();
                    }
                } else if (networkInfo != null && networkInfo.isConnected()) {
                    CommonUtils.putPrefBoolean(this.fragment.requireContext(), "pref_update_badge_enabled", false);
                    SystemUtil.openGalaxyStoreUpdate(this.fragment.requireContext());
                } else {
                    Toast toast2 = this.fragment.mToast;
                    if (toast2 != null) {
                        toast2.cancel();
                    }
                    this.fragment.mToast = Toast.makeText(this.fragment.mActivity, this.fragment.getString(R.string.no_network_connection_error), Toast.LENGTH_LONG);
                    this.fragment.mToast.show();
                    // Switches the page to the failed state so the button becomes Retry.
                    fragment.onUpdateCheckCompleted(3);
                }
            } else if (id == R.id.service_notification) {
                intent = new Intent();
                intent.setClass(this.fragment.mActivity, ServiceNotificationActivity.class);
                try {
                    this.fragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("AboutCameraActivity", e.toString());
                }
            }
        } else {
            // Logs an event before opening the license screen; a missing activity is only logged.
            ViewAlphaUtils.logEvent("9202");
            intent = new Intent();
            intent.setClass(this.fragment.mActivity, OpenSourceLicenseActivity.class);
            try {
                this.fragment.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Log.e("AboutCameraActivity", e2.toString());
            }
        }
    }
}
