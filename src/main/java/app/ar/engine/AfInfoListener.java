/*
 * Receives autofocus reports from the camera and copies them into the shared AeAfManager. It moves
 * the manager's trigger state back to 1 when the reported trigger ends a request, and releases the
 * manager's latch once focusing settles in state 3.
 */
package app.ar.engine;

import android.util.Log;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AfInfoCallback;

public final class AfInfoListener implements AfInfoCallback {
    public final AeAfManager manager;

    public AfInfoListener(AeAfManager aeAfManager) {
        this.manager = aeAfManager;
    }

    @Override
    public final void onAfInfoChanged(Long l, AfInfo afInfo, CamDevice camDevice) {
        AeAfManager aeAfManager = this.manager;
        // Nothing happens unless all three values are present and at least one differs from the
        // stored copy, so repeated identical reports are ignored.
        if (afInfo.getAfMode() != null && afInfo.getAfState() != null && afInfo.getAfTrigger() != null && (aeAfManager.afMode != afInfo.getAfMode().intValue() || aeAfManager.afState != afInfo.getAfState().intValue() || aeAfManager.afTrigger != afInfo.getAfTrigger().intValue())) {
            Log.d("AeAfManagerImpl", "onAfInfoChanged : afMode=" + afInfo.getAfMode() + " afState=" + afInfo.getAfState());
            aeAfManager.afMode = afInfo.getAfMode().intValue();
            aeAfManager.afState = afInfo.getAfState().intValue();
            int intValue = afInfo.getAfTrigger().intValue();
            // Only a changed trigger can end states 2 and 4: state 2 ends on trigger 1, and state
            // 4 ends on trigger 2. Any other combination keeps the current state.
            if (aeAfManager.afTrigger != intValue) {
                if (aeAfManager.triggerState == 2 && afInfo.getAfTrigger().intValue() == 1) {
                    aeAfManager.setAfTriggerState(1);
                } else if (aeAfManager.triggerState == 4 && afInfo.getAfTrigger().intValue() == 2) {
                    aeAfManager.setAfTriggerState(1);
                }
                aeAfManager.afTrigger = intValue;
            }
            if (aeAfManager.triggerState == 3) {
                // Example: in state 3, a report with afState 4 sets state 1 and counts the latch
                // down once. With afState 1 and a nonzero mode, the state stays 3.
                boolean z = aeAfManager.afMode == 0 || aeAfManager.afState == 2 || aeAfManager.afState == 4 || aeAfManager.afState == 5 || aeAfManager.afState == 6;
                if (z) {
                    aeAfManager.setAfTriggerState(1);
                    if (aeAfManager.afLatch.getCount() > 0) {
                        aeAfManager.afLatch.countDown();
                        Log.d("AeAfManagerImpl", "onAfInfoChanged : countdown latch");
                    }
                }
            }
        }
    }
}
