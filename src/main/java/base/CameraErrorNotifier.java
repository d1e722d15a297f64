package base;

import android.util.Log;

import app.ar.drawing.DialogType;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

/**
 * Tells the user once per resume that the camera cannot be used, with a dialog that closes the
 * activity. -2 (camera in use) gets the busy dialog; every other code the generic one.
 */
public final class CameraErrorNotifier {
    public final BelteTraActivity activity;
    /**
     * Set by the first report; onResume clears it.
     */
    public boolean notified = false;

    public CameraErrorNotifier(BelteTraActivity activity) {
        this.activity = activity;
    }

    public final void reportError(int errorCode) {
        Log.e("CameraErrorNotifier", "reportError : " + errorCode + ", notified = " + this.notified);
        if (this.notified) {
            return;
        }
        this.notified = true;
        BelteTraActivity host = this.activity;
        host.runOnUiThread(() -> {
            if (errorCode == -2) {
                host.showCameraDialog(DialogType.CAMERA_BUSY, null, null);
            } else {
                host.showCameraDialog(DialogType.FINISH_ON_ERROR, host.getString(R.string.cannot_start_camera_title), null);
            }
        });
    }
}
