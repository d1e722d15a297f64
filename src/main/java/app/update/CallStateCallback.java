/*
 * On each call-state change, the callback reaches the owning activity through the monitor's host.
 * It records whether a call is in progress and sends one local broadcast that names the state.
 */
package app.update;

import android.content.Intent;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.beltetra.main.BelteTraActivity;

/**
 * Stores the call state in the camera settings and forwards it inside the app as
 * camera.action.CALL_STATE_IDLE, _RINGING or _OFFHOOK (heard by the recording manager).
 */
public final class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final NetworkUtils monitor;

    public CallStateCallback(NetworkUtils monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onCallStateChanged(int state) {
        Log.v("CallStateCallback", "onCallStateChanged : " + state);
        // The cast depends on the host being a BelteTraActivity, which is the only type the
        // NetworkUtils constructor accepts.
        BelteTraActivity activity = (BelteTraActivity) this.monitor.host;
        String action;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                action = "camera.action.CALL_STATE_RINGING";
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                action = "camera.action.CALL_STATE_OFFHOOK";
                break;
            // Every state other than ringing or off-hook, including an unexpected value, is
            // reported as idle.
            default:
                action = "camera.action.CALL_STATE_IDLE";
                break;
        }
        // The setting is 0 only for idle; ringing and off-hook both store 1.
        activity.cameraSettings.setCallState(state == TelephonyManager.CALL_STATE_IDLE ? 0 : 1);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(action));
    }
}
