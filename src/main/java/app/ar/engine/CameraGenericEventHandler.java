package app.ar.engine;

import android.util.Log;

import com.samsung.android.beltetra.main.BelteTraActivity;

/**
 * The app's camera event flags: startPreviewCompletedHandled is set once the first start-preview
 * completion has been handled, startPreviewRequestedHandled once the first start-preview request
 * has; activity is the activity the engine reports to. The activity clears both flags when it
 * pauses.
 */
public final class CameraGenericEventHandler {
    public boolean startPreviewCompletedHandled;
    public boolean startPreviewRequestedHandled;
    public final Object activity;

    public CameraGenericEventHandler(Object activity) {
        this.activity = activity;
    }

    /** A recording was stopped or cancelled: the activity's inactivity countdown runs again. */
    public void onRecordingEnded() {
        Log.v("CameraGenericEventHandler", "onRecordingEnded");
        ((BelteTraActivity) this.activity).startInactivityTimer();
    }
}
