/*
 * Stand-in for the error report of the phone maker's analytics SDK: the tracker hands it a message
 * when its configuration is rejected or it is used before being set up, and goes on.
 */
package analytics;

import android.util.Log;

public final class AnalyticsErrors {
    private AnalyticsErrors() {
    }

    public static void report(String message) {
        Log.e("Analytics", message);
    }
}
