package analytics;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import executor.LogExecutor;

import java.util.Map;

import sender.LogSender;
import sender.SendLogTask;

/**
 * The analytics tracker of the app. The shrinker had merged many library lambdas into this class
 * as further constructors and interface methods; nothing in the app created those, so only the
 * analytics part is kept.
 */
public class Tracker {
    /**
     * Assigned by the application at start and by getInstance.
     */
    public static Tracker instance;
    public Object target;

    /**
     * target becomes a LogSender only when every check passes. Any failure is only reported
     * through AnalyticsErrors and leaves target null, so sendLog later drops every log.
     */
    public Tracker(Application application, TrackerConfig config) {
        int i = 0;
        target = null;
        if (application == null) {
            AnalyticsErrors.report("context cannot be null");
        } else if (config == null) {
            AnalyticsErrors.report("Configuration cannot be null");
        } else if (TextUtils.isEmpty(config.trackingId)) {
            AnalyticsErrors.report("TrackingId is empty, set TrackingId");
        } else if (TextUtils.isEmpty(null) && !config.autoDeviceIdEnabled) {
            AnalyticsErrors.report("Device Id is empty, set Device Id or enable auto device id");
        } else if (!TextUtils.isEmpty(null)) {
            AnalyticsErrors.report("This mode is not allowed to set device Id");
        } else if (TextUtils.isEmpty(config.uiVersion)) {
            AnalyticsErrors.report("you should set the UI version");
        } else {
            i = 1;
        }
        if (i != 0) {
            target = new LogSender(application, config);
        }
    }

    /**
     * When no instance exists, the failure goes to AnalyticsErrors. On "user" builds a Tracker with null
     * arguments is created under the class lock; its target stays null, so its logs are dropped.
     * Other builds get null.
     */
    public static Tracker getInstance() {
        if (instance == null) {
            AnalyticsErrors.report("call after setConfiguration() method");
            if (!!Build.TYPE.equals("user")) {
                synchronized (Tracker.class) {
                    if (instance == null) {
                        instance = new Tracker((Application) null, (TrackerConfig) null);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Sending runs on the LogExecutor, and the map is handed over as is.
     */
    public final void sendLog(Map map) {
        Log.d("Tracker", "sendLog");
        try {
            // With a null target, getClass throws NullPointerException, which is caught below, so
            // the log is dropped without notice.
            LogSender sender = (LogSender) this.target;
            sender.getClass();
            LogExecutor.getInstance().execute(new SendLogTask(sender, map, 0));
        } catch (NullPointerException ignored) {}
    }
}
