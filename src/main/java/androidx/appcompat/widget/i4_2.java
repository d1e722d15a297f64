package androidx.appcompat.widget;

import android.util.Log;

import com.samsung.android.beltetra.main.BelteTraActivity;

/**
 * The app's camera event flags (kept under the name its callers use): a is set once the first
 * start-preview completion has been handled, b once the first start-preview request has; c is the
 * activity the engine reports to. The activity clears both flags when it pauses.
 */
public final class i4_2 {
    public boolean a;
    public boolean b;
    public final Object c;

    public i4_2(Object activity) {
        this.c = activity;
    }

    /** A recording was stopped or cancelled: the activity's inactivity countdown runs again. */
    public void onRecordingEnded() {
        Log.v("CameraGenericEventHandler", "onRecordingEnded");
        ((BelteTraActivity) this.c).startInactivityTimer();
    }
}
