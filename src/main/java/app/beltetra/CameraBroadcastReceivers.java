package app.beltetra;

import android.content.BroadcastReceiver;

/**
 * The app's camera broadcast receivers for the activity: foregroundReceiver turns system
 * broadcasts into camera.action intents while the activity is in the foreground,
 * entireLifetimeReceiver hears the screen ratio change for the activity's whole lifetime.
 */
public final class CameraBroadcastReceivers {
    public final Object activity;
    public final BroadcastReceiver foregroundReceiver;
    public final BroadcastReceiver entireLifetimeReceiver;

    public CameraBroadcastReceivers(Object activity) {
        this.activity = activity;
        this.foregroundReceiver = new SystemEventReceiver(this, 0);
        this.entireLifetimeReceiver = new SystemEventReceiver(this, 1);
    }
}
