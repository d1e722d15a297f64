/*
 * Stand-in for the log sender of the phone maker's analytics SDK. This build has no analytics
 * server, so a sender has nothing to hold.
 */
package sender;

import android.app.Application;

import analytics.TrackerConfig;

public class LogSender {
    public LogSender(Application application, TrackerConfig config) {
    }
}
