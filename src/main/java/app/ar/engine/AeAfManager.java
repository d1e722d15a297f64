/*
 * Holds the autofocus mode, state and trigger last reported by the camera, plus a trigger state
 * machine that AfInfoListener advances. A CountDownLatch lets another thread wait until autofocus
 * settles.
 */
package app.ar.engine;

import android.util.Log;

import com.samsung.android.beltetra.main.BelteTraActivity;

import app.settings.ui.CameraSettings;
import app.ar.drawing.CaptureStrings;

import java.util.concurrent.CountDownLatch;

public final class AeAfManager {
    /**
     * Starts at count zero, so an await on it returns at once until a latch with a positive count
     * is assigned.
     */
    public CountDownLatch afLatch = new CountDownLatch(0);
    public int afMode = 4;
    public int afState = 0;
    public int afTrigger = 0;
    public final AfInfoListener afInfoCallback;
    public final CameraSettings settings;
    public final CommonEngine engine;
    public boolean pendingReset = false;
    public int triggerState = 1;

    public AeAfManager(CommonEngine fromCamEngine) {
        this.afInfoCallback = new AfInfoListener(this);
        this.engine = fromCamEngine;
        this.settings = ((BelteTraActivity) this.engine.activity).cameraSettings;
    }

    /**
     * Setting the current value again is a no-op and logs nothing. Entering state 4 also clears
     * pendingReset.
     */
    public final void setAfTriggerState(int newState) {
        if (this.triggerState != newState) {
            StringBuilder sb = new StringBuilder("changeAfTriggerState : ");
            sb.append(CaptureStrings.requestStateName(this.triggerState));
            sb.append(" -> ");
            String requestStateName = CaptureStrings.requestStateName(newState);
            Log.d("AeAfManagerImpl", sb.append(requestStateName).toString());
            this.triggerState = newState;
            if (this.triggerState == 4) {
                this.pendingReset = false;
            }
        }
    }
}
