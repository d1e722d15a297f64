/*
 * Turns an action code into a RecordingEvent and passes it to every listener of the recorder: 0
 * started, 1 resumed, 2 paused, 4 stopped, and any other code except 3 cancelled. Code 3 queues a
 * background task on the activity instead. The stop and cancel paths reset the preview ratio
 * before any listener is told.
 */
package app.ar.engine;

import app.ar.drawing.RecordingController;
import app.ar.drawing.RecordingEvent;
import app.beltetra.BelteTraTask;

import com.samsung.android.beltetra.main.BelteTraActivity;

public final class RecordEventRunnable implements Runnable {
    public final int action;
    public final RecordingManagerImpl recorder;

    public RecordEventRunnable(RecordingManagerImpl recorder, int action) {
        this.action = action;
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        // The switch reads action and recorder through locals. Each listener is called in the
        // order of recorder.listeners.
        int i = this.action;
        RecordingManagerImpl recorder = this.recorder;
        switch (i) {
            case 0:
                for (RecordingController listener : recorder.listeners) {
                    listener.notifyEvent(RecordingEvent.RECORD_STARTED);
                }
                return;
            case 1:
                for (RecordingController listener : recorder.listeners) {
                    listener.notifyEvent(RecordingEvent.RECORD_RESUMED);
                }
                return;
            case 2:
                for (RecordingController listener : recorder.listeners) {
                    listener.notifyEvent(RecordingEvent.RECORD_PAUSED);
                }
                return;
            case 3:
                // Action 3 notifies no listeners. It queues BelteTraTask action 5 on the
                // activity's background handler.
                BelteTraActivity host = (BelteTraActivity) recorder.controller.activity;
                host.backgroundHandler.post(new BelteTraTask(host, 5));
                return;
            case 4:
                // The reset runs before RECORD_STOPPED goes out, so listeners are notified only
                // after it returns.
                recorder.resetPreviewRatioForSwitchFacing();

                for (RecordingController listener : recorder.listeners) {
                    listener.notifyEvent(RecordingEvent.RECORD_STOPPED);
                }
                return;
            // Reached by any code other than 0 to 4, for example 5 or -1. It resets the preview
            // ratio the same way as stop, then sends RECORD_CANCELLED.
            default:
                recorder.resetPreviewRatioForSwitchFacing();

                for (RecordingController listener : recorder.listeners) {
                    listener.notifyEvent(RecordingEvent.RECORD_CANCELLED);
                }
        }
    }
}
