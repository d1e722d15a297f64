package manager;

import com.samsung.android.beltetra.main.BelteTraActivity;

import app.ar.drawing.DrawingHost;

/**
 * The activity that spoken-feedback announcements are posted through: one per process, made on
 * first use under lock and dropped when the activity is destroyed.
 */
public final class DispatchConsumer {
    public static final Object lock = new Object();
    public static DispatchConsumer instance;
    public final DrawingHost activity;

    public DispatchConsumer(BelteTraActivity activity) {
        this.activity = activity;
    }

    public static void release() {
        synchronized (lock) {
            instance = null;
        }
    }
}
