/*
 * A bound service that turns each PostProcessServiceMsg sent to its main-thread Handler into a
 * notification action: posting the foreground notification, removing it, cancelling it or updating
 * its progress. The Handler and the notification are created in onCreate, which Android runs
 * before onBind, so the binder's handler is ready by the time a client gets it. onDestroy drops
 * queued messages and then cancels the notification.
 */
package com.samsung.android.camera.core2.processor;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.camera.core2.processor.PostProcessNotificationManager.PostProcessServiceMsg;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Keeps the process in the foreground with a progress notification while the post processor
 * works. PostProcessNotificationManager binds it and drives it with PostProcessServiceMsg messages
 * sent to the Handler its binder hands out: START_FOREGROUND, STOP_FOREGROUND,
 * CANCEL_NOTIFICATION and SET_PROGRESS (arg1 processed, arg2 total sequences).
 */
public class PostProcessService extends Service {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessService");

    private PostProcessNotification mNotification;
    private Handler mHandler;
    private final LocalBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        mNotification = new PostProcessNotification(this);
        // The main looper runs every message on the main thread, whichever thread sent it, so the
        // notification is only touched from there.
        mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped first, so a queued START_FOREGROUND or SET_PROGRESS can't
        // post the notification again after it is cancelled below.
        mHandler.removeCallbacksAndMessages(null);
        mNotification.cancelNotification();
        super.onDestroy();
    }

    private boolean handleMessage(Message msg) {
        CLog.i(TAG, "handleMessage - what %d, arg1 %d, arg2 %d", msg.what, msg.arg1, msg.arg2);
        if (msg.what == PostProcessServiceMsg.getId(PostProcessServiceMsg.START_FOREGROUND)) {
            Notification notification = mNotification.buildNotification();
            // When buildNotification gives null, the service is not moved to the foreground and
            // the message still counts as handled.
            if (notification != null) {
                startForeground(PostProcessNotification.NOTIFICATION_ID, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING);
            }
        } else if (msg.what == PostProcessServiceMsg.getId(PostProcessServiceMsg.STOP_FOREGROUND)) {
            // STOP_FOREGROUND_REMOVE also takes the notification off the screen.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else if (msg.what == PostProcessServiceMsg.getId(PostProcessServiceMsg.CANCEL_NOTIFICATION)) {
            mNotification.cancelNotification();
        } else if (msg.what == PostProcessServiceMsg.getId(PostProcessServiceMsg.SET_PROGRESS)) {
            mNotification.setProgressAndNotify(msg.arg1, msg.arg2);
        } else {
            // Returning false for an unknown id lets the Handler fall back to its own
            // handleMessage.
            return false;
        }
        return true;
    }

    /**
     * A client in the same process casts the IBinder from onBind to this class to reach the
     * Handler.
     */
    public class LocalBinder extends Binder {
        public Handler getHandler() {
            return mHandler;
        }
    }
}
