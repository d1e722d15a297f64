/*
 * Forwards the update-check completion broadcast to AboutCameraFragment. Other actions are
 * ignored, and a missing update_check_result extra arrives as 0, which the fragment shows as up to
 * date.
 */
package com.samsung.android.beltetra.main.setting.aboutpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class UpdateCheckReceiver extends BroadcastReceiver {
    public final AboutCameraActivity.AboutCameraFragment fragment;

    public UpdateCheckReceiver(AboutCameraActivity.AboutCameraFragment aboutCameraFragment) {
        this.fragment = aboutCameraFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.v(AboutCameraActivity.AboutCameraFragment.TAG, "onReceive [" + action + "]");
        if ("camera.action.UPDATE_CHECK_COMPLETED".equals(action)) {
            this.fragment.onUpdateCheckCompleted(intent.getIntExtra("update_check_result", 0));
        }
    }
}
