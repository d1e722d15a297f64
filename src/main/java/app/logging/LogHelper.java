package app.logging;

import android.util.Log;

/**
 * Log lines of the settings-status logging, under one tag.
 */
public final class LogHelper {
    private static final String TAG = "SettingStatusLog";

    private LogHelper() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(Class<?> source, Exception exception) {
        Log.e(TAG, source.getSimpleName() + " : " + exception);
    }
}
