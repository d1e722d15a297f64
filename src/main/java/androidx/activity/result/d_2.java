package androidx.activity.result;

import android.content.BroadcastReceiver;

import app.beltetra.SystemEventReceiver;

/**
 * The app's camera broadcast receivers (kept under the name their callers use) for the activity
 * b: c turns system broadcasts into camera.action intents while the activity is in the
 * foreground, d hears the screen ratio change for the activity's whole lifetime.
 */
public final class d_2 {
    public final Object b;
    public final BroadcastReceiver c;
    public final BroadcastReceiver d;

    public d_2(Object activity) {
        this.b = activity;
        this.c = new SystemEventReceiver(this, 0);
        this.d = new SystemEventReceiver(this, 1);
    }
}
