package app.ar.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Where the renderer thread hands short work off, so a frame callback never waits for it.
 */
public final class TaskRunner {
    public static final Handler DEFAULT = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }
}
