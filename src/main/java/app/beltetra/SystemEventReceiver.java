/*
 * Turns system broadcasts into in-app LocalBroadcastManager intents and updates to the settings of
 * the activity held by CameraBroadcastReceivers. Kind 0 handles headset, call, audio mode, media
 * scanner, configuration, shutdown and location mode actions, and only while the activity is
 * resumed. Any other kind reacts only to the screen ratio action, by recreating the activity.
 */
package app.beltetra;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;


import com.samsung.android.beltetra.main.BelteTraActivity;

import app.camera.util.SystemUtil;
import app.camera.sensors.LastLocationProvider;
import app.update.NetworkUtils;

public final class SystemEventReceiver extends BroadcastReceiver {
    public final CameraBroadcastReceivers callbackOwner;
    /**
     * 0 selects the general handler in onReceive. Every other value selects the screen ratio
     * handler.
     */
    public final int kind;

    public SystemEventReceiver(CameraBroadcastReceivers owner, int i) {
        this.kind = i;
        this.callbackOwner = owner;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int i = this.kind;
        CameraBroadcastReceivers owner = this.callbackOwner;
        switch (i) {
            case 0:
                String action = intent.getAction();
                Log.v("CameraBroadcastReceiver", "onReceive [" + action + "]");
                // A null action is logged and then ignored.
                if (action != null) {
                    // While the activity is not resumed, every kind 0 action is dropped, not
                    // deferred.
                    if (!((BelteTraActivity) owner.activity).resumed) {
                        Log.v("CameraBroadcastReceiver", "onReceive - returned. camera is inactive");
                        return;
                    }
                    boolean z = false;
                    switch (action) {
                        case "android.intent.action.HEADSET_PLUG":
                            // The extras state and microphone must both equal 1 for
                            // microphone_plugged to be true. An unplug, or a headset without a
                            // microphone, sends false.
                            boolean z2 = intent.getIntExtra("state", 0) == 1;
                            boolean z3 = intent.getIntExtra("microphone", 0) == 1;
                            Intent intent2 = new Intent("camera.action.HEADSET_PLUG");
                            if (z2 && z3) {
                                z = true;
                            }
                            intent2.putExtra("microphone_plugged", z);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                            return;
                        case "com.samsung.telecom.IncomingCallAnsweredDuringRecord":
                            ((BelteTraActivity) owner.activity).cameraSettings.setCallState(1);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("camera.action.CALL_STATE_OFFHOOK"));
                            return;
                        case "android.samsung.media.action.AUDIO_MODE":
                            // -2 is used when the intent carries no audio mode extra.
                            int intExtra = intent.getIntExtra("android.samsung.media.extra.AUDIO_MODE", -2);
                            Log.i("CameraBroadcastReceiver", "handleAudioModeChanged : " + intExtra);
                            // The call state goes back to 0 and idle is broadcast only when the
                            // mode is not 3 and isAudioRouteActive returns false. Otherwise
                            // nothing changes.
                            if (intExtra != 3 && !NetworkUtils.isAudioRouteActive(((BelteTraActivity) owner.activity).getApplicationContext())) {
                                ((BelteTraActivity) owner.activity).cameraSettings.setCallState(0);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("camera.action.CALL_STATE_IDLE"));
                                return;
                            }
                            return;
                        case "android.intent.action.MEDIA_SCANNER_FINISHED":
                            BelteTraActivity belteTraActivity = (BelteTraActivity) owner.activity;
                            // The follow-up work is posted to the activity's background handler
                            // and does not run inside onReceive.
                            belteTraActivity.backgroundHandler.post(new BelteTraTask(belteTraActivity, 1));
                            return;
                        case "android.intent.action.CONFIGURATION_CHANGED":
                            // Configuration changes are forwarded only when isPhoneLayout returns
                            // true.
                            if (SystemUtil.isPhoneLayout(context)) {
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("camera.action.CONFIGURATION_CHANGED"));
                                return;
                            }
                            return;
                        // Both shutdown actions lead to the same local SHUTDOWN broadcast.
                        case "POWER_OFF_ANIMATION_START":
                        case "android.intent.action.ACTION_SHUTDOWN":
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("camera.action.SHUTDOWN"));
                            return;
                        case "android.location.MODE_CHANGED":
                            // A location_mode of 0, which is also the default when unset, releases
                            // the provider. A value of 2 or 3 refreshes the location tag, but only
                            // when the location tag setting is 1. Any other value, for example 1,
                            // does nothing.
                            int i2 = Settings.Secure.getInt(((BelteTraActivity) owner.activity).getApplicationContext().getContentResolver(), "location_mode", 0);
                            if (i2 != 0) {
                                if (i2 == 2 || i2 == 3) {
                                    if (((BelteTraActivity) owner.activity).cameraSettings.getLocationTag() == 1) {
                                        LastLocationProvider.getInstance((BelteTraActivity) owner.activity).refreshLocationTag();
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            LastLocationProvider.getInstance((BelteTraActivity) owner.activity).release();
                            return;
                        default:
                            return;
                    }
                }
                return;
            default:
                String action2 = intent.getAction();
                Log.v("CameraBroadcastReceiver", "onReceive [" + action2 + "]");
                // Only this action leads to recreate. The logged ratio extra defaults to 0 and
                // does not affect the outcome.
                if (action2 != null && action2.equals("com.samsung.intent.action.SET_SCREEN_RATIO_VALUE")) {
                    Log.v("CameraBroadcastReceiver", "Activity should be recreate because screen ratio is changed to " + intent.getIntExtra("screenratiovalue", 0));
                    BelteTraActivity belteTraActivity2 = (BelteTraActivity) owner.activity;
                    belteTraActivity2.getClass();
                    belteTraActivity2.recreate();
                    return;
                }
                return;
        }
    }
}
