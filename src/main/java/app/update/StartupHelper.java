package app.update;

import android.content.Context;

/**
 * Start-up work run on the background handler when the camera activity is created: the update
 * checker is created there so that its receiver exists before the first check.
 */
public final class StartupHelper {
    private StartupHelper() {
    }

    public static void init(Context context) {
        AppUpdateChecker.getInstance(context);
    }
}
