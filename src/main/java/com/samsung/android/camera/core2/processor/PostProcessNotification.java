/*
 * Keeps one ongoing, low-importance progress notification for post-processing work and reuses a
 * single Notification.Builder for every update. The constructor registers the channel and sets up
 * the builder once. setProgressAndNotify changes that builder and calls
 * buildNotificationAndNotify, which posts under the fixed NOTIFICATION_ID, so each post replaces
 * the one before it. Every public method except the constructor holds the instance lock, so
 * builder changes and posts from different threads don't interleave.
 */
package com.samsung.android.camera.core2.processor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.samsung.android.camera.core2.R;
import com.samsung.android.camera.core2.util.CLog;

public class PostProcessNotification {

    /**
     * A notify call taking this long or longer is logged at info level, as a timing warning only.
     */
    public static final long NOTIFY_EXEC_LIMIT_TIME_MILLIS = 500;
    private static final String ChannelID = "post_process_notichannel";
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessNotification");
    private final NotificationManager mNotificationManager;
    /**
     * True when no progress run is active; the next setProgressAndNotify call then starts a new
     * run with a fresh timestamp.
     */
    private boolean mIsProgressDone = true;
    private final Notification.Builder mBuilder;

    public static final int NOTIFICATION_ID = 100;

    public PostProcessNotification(Context context) {
        mNotificationManager = context.getSystemService(NotificationManager.class);

        // The channel must exist before anything is posted through a builder tied to ChannelID, so
        // it is created here ahead of the builder.
        NotificationChannel channel = new NotificationChannel(
                ChannelID,
                context.getString(R.string.general_notichannel_name),
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setShowBadge(false);
        mNotificationManager.createNotificationChannel(channel);

        mBuilder = new Notification.Builder(context, ChannelID);
        mBuilder.setContentTitle(context.getString(R.string.post_process_notification_title));
        mBuilder.setSmallIcon(R.drawable.stat_notify_camera);
        mBuilder.setColor(context.getColor(R.color.post_process_notification_accent_color));
        mBuilder.setOngoing(true);
        mBuilder.setShowWhen(true);
        // The chronometer counts from the when timestamp, which setProgressAndNotify resets at the
        // start of each run, so it shows the time elapsed in the current run.
        mBuilder.setUsesChronometer(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }

    /**
     * Returns null instead of throwing when build fails, so callers must check the result.
     */
    public Notification buildNotification() {
        synchronized (this) {
            try {
                return mBuilder.build();
            } catch (Exception e) {
                CLog.e(TAG, "buildNotification is failed : " + e);
                return null;
            }
        }
    }

    public synchronized void buildNotificationAndNotify() {

        Notification notification = mBuilder.build();
        if(notification != null) {
            try {
                // Only the notify call is timed, so the logged duration excludes building the
                // notification.
                long start = System.currentTimeMillis();
                mNotificationManager.notify(NOTIFICATION_ID, notification);
                long end = System.currentTimeMillis() - start;
                if (end >= NOTIFY_EXEC_LIMIT_TIME_MILLIS) {
                    CLog.i(TAG, "Post process progress notification time over " + NOTIFY_EXEC_LIMIT_TIME_MILLIS + "ms : " + end + "ms");
                }
            } catch (Exception e) {
                CLog.e(TAG, "buildNotificationAndNotify is failed : " + e);
            }
        } else {
            CLog.e(TAG, "buildNotificationAndNotify is failed : notification is null");
        }
    }

    public synchronized void cancelNotification() {
        CLog.i(TAG, "cancelNotification");
        try {
            mNotificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            CLog.e(TAG, "cancelNotification fail : " + e);
        }

    }

    public synchronized void deleteNotificationChannel() {
        CLog.i(TAG, "deleteNotificationChannel");
        try {
            mNotificationManager.deleteNotificationChannel(ChannelID);
        } catch (Exception e) {
            CLog.e(TAG, "deleteNotificationChannel is failed : " + e);
        }
    }

    /**
     * Example with total 3: (0,3) while done resets when, posts a hidden bar, sets done false,
     * then posts 0/3; (1,3) posts 1/3; (3,3) sets done true and posts 3/3. The next call then
     * starts a fresh run.
     */
    public synchronized void setProgressAndNotify(int progress, int total) {

        try {
            if (mIsProgressDone) {
                mBuilder.setWhen(System.currentTimeMillis());
                // A max and progress of zero with indeterminate false removes the progress bar, so
                // the first post of a run shows no stale bar.
                mBuilder.setProgress(0, 0, false);
                buildNotificationAndNotify();
                if (progress < total) {
                    mIsProgressDone = false;
                }
            } else if (progress >= total) {
                mIsProgressDone = true;
            }
            // Runs in every branch, so each call ends by posting the current progress.
            mBuilder.setProgress(total, progress, false);
            buildNotificationAndNotify();
        } catch (Exception e) {
            CLog.e(TAG, "setProgressAndNotify is failed : " + e);
        }

    }
}
