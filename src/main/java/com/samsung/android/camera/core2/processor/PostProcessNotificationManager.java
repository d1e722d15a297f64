/*
 * Tracks post-processing sequences by ID and drives a bound PostProcessService by sending Handler
 * messages for progress, foreground start and stop, and notification cancel. Messages can reach
 * the service only after bindService succeeds and onServiceConnected supplies the Handler; before
 * that, each send is logged and dropped. sequenceAdd, sequenceStart and sequenceEnd update the
 * counters under the instance lock and start foreground when needed. When the last sequence ends,
 * they reset the counters, cancel the notification and schedule a delayed stop. unBindService
 * makes sure a queued stop runs before unbinding.
 */
package com.samsung.android.camera.core2.processor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class PostProcessNotificationManager {
    /**
     * Delay for queued STOP_FOREGROUND messages, and also the Timer delay before
     * delayedUnbindService starts checking the queue.
     */
    private final long DELAYED_STOP_FOREGROUND_TIME_MILLIS = 300;
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessNotificationManager");

    private final PostProcessNotificationServiceConnection mServiceConnection = new PostProcessNotificationServiceConnection();

    /**
     * IDs added and not yet ended; because it is a set, add and remove show whether an ID is a
     * duplicate or unknown.
     */
    private final HashSet<Integer> mSequenceIdSet = new HashSet<>();
    /**
     * Both counters grow over one batch and return to zero when the set empties, so with two
     * sequences the progress goes 0/2, 1/2, 2/2.
     */
    private int mProcessedSequenceCount = 0;
    private int mTotalSequenceCount = 0;
    /**
     * Records whether START_FOREGROUND was sent more recently than STOP_FOREGROUND, so repeated
     * calls send each message only once; it is changed only inside synchronized methods.
     */
    private boolean mIsServiceForeground= false;

    /**
     * The Handler is null before connection and after a disconnect or binding death, and the send
     * helpers treat null as having no service.
     */
    public static class PostProcessNotificationServiceConnection implements ServiceConnection {

        Handler mHandler = null;

        public Handler getServiceHandler() {
            return mHandler;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            PLog.e(TAG, "PostProcessNotificationServiceConnection - onBindingDied(component %s)", name);
            mHandler = null;
        }

        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            PLog.i(TAG, "PostProcessNotificationServiceConnection - onServiceConnected E : component %s", component);
            // The cast requires that the binder comes from PostProcessService's LocalBinder.
            mHandler = ((PostProcessService.LocalBinder)binder).getHandler();

            PLog.i(TAG, "PostProcessNotificationServiceConnection - onServiceConnected X", component);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PLog.i(TAG, "PostProcessNotificationServiceConnection - onServiceDisconnected(component %s)", name);
            mHandler = null;
        }
    };

    /**
     * On a Timer thread, waits 300 ms, then checks up to five more times at 100 ms intervals while
     * STOP_FOREGROUND is still queued. It then unbinds regardless, so the longest wait is about
     * 800 ms. Cancelling the timer afterwards ends its thread.
     */
    private void delayedUnbindService(final Context context, final Handler serviceHandler) {
        final long WAIT_TIME_MILLIS = 100;
        final int MAX_TRY_COUNT = 5;

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int tryCount = 0;

                while (serviceHandler.hasMessages(PostProcessServiceMsg.getId(PostProcessServiceMsg.STOP_FOREGROUND))) {
                    if(tryCount < MAX_TRY_COUNT) {
                        try {
                            PLog.e(TAG, "stop foreground command has not been performed yet. Try again(tryCount :%d)", ++tryCount);
                            Thread.sleep(WAIT_TIME_MILLIS);
                        } catch (InterruptedException e) {
                            PLog.e(TAG, "thread sleep failed - " + e.getMessage());
                            break;
                        }
                    } else {
                        break;
                    }
                }

                context.unbindService(mServiceConnection);
                timer.cancel();
            }
        };

        timer.schedule(task, DELAYED_STOP_FOREGROUND_TIME_MILLIS);
    }

    /**
     * The stop is sent with no delay, only if foreground was requested, and is queued before the
     * unbind.
     */
    private void doUnbindService(final Context context) {
        tryDelayedStopForegroundService(0);
        context.unbindService(mServiceConnection);
    }

    public void bindService(Context context) {
        PLog.i(TAG, "bindService");
        // BIND_AUTO_CREATE creates the service if needed; a false return becomes an
        // InvalidOperationException for the caller.
        if (!context.bindService(new Intent(context, PostProcessService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE)) {
            throw new InvalidOperationException("PostProcessor can't bind service");
        }
    }

    public void unBindService(Context context) {
        PLog.i(TAG, "unBindService");
        cancelNotification();

        // A queued STOP_FOREGROUND means a delayed stop is still pending, so unbinding waits for
        // it instead of racing it.
        Handler serviceHandler = mServiceConnection.getServiceHandler();
        if (serviceHandler != null &&
                serviceHandler.hasMessages(PostProcessServiceMsg.getId(PostProcessServiceMsg.STOP_FOREGROUND))) {
            PLog.w(TAG, "Wait for %d msec to execute the delayed stop foreground command.", DELAYED_STOP_FOREGROUND_TIME_MILLIS);
            delayedUnbindService(context, serviceHandler);
        } else {
            PLog.w(TAG, "In case of an abnormal termination, call stopForeground immediately without delay.");
            doUnbindService(context);
        }
    }

    /**
     * Leaves the sequence counters as they are; it only hides the notification and schedules a
     * stop after 300 ms.
     */
    public void hideNotification() {
        PLog.i(TAG, "hideNotification");
        cancelNotification();
        tryDelayedStopForegroundService(DELAYED_STOP_FOREGROUND_TIME_MILLIS);
    }

    //delayTimeMillis = 0L: stopForegroundService will be called immediately
    //delayTimeMillis > 0L: stopForegroundService will be called with delay of delayTimeMillis
    private synchronized void tryDelayedStopForegroundService(final long delayTimeMillis) {
        if(mIsServiceForeground) {
            mIsServiceForeground = false;
            sendMessageDelayed(PostProcessServiceMsg.STOP_FOREGROUND, 0, 0, delayTimeMillis);
        }
    }

    private synchronized void tryStartForegroundService() {
        if(!mIsServiceForeground) {
            mIsServiceForeground = true;
            // Removing a pending delayed stop first means a stop scheduled when the previous batch
            // ended can't undo this start if new work arrives within 300 ms.
            removeMessage(PostProcessServiceMsg.STOP_FOREGROUND);
            sendMessage(PostProcessServiceMsg.START_FOREGROUND, 0, 0);

        }
    }

    private void sendMessage(PostProcessServiceMsg msg, int param1, int param2) {
        Handler serviceHandler = mServiceConnection.getServiceHandler();
        if (serviceHandler != null) {
            PLog.i(TAG, "sendMessage - (%s, %d, %d)", msg, param1, param2);
            // A false return means the Handler's queue did not accept the message; this is logged,
            // not retried.
            if(!serviceHandler.sendMessage(
                    Message.obtain(null, PostProcessServiceMsg.getId(msg), param1, param2))) {
                PLog.e(TAG, "sendMessage - fail to send msg - ");
            }
        } else {
            PLog.e(TAG, "sendMessage - failed (%s, %d, %d)", msg, param1, param2);
        }
    }

    private void sendMessageDelayed(PostProcessServiceMsg msg, int param1, int param2, long delayedMillis) {
        Handler serviceHandler = mServiceConnection.getServiceHandler();
        if (serviceHandler != null) {
            PLog.i(TAG, "sendMessageDelayed - (%s, %d, %d)", msg, param1, param2);
            if(!serviceHandler.sendMessageDelayed(
                    Message.obtain(null, PostProcessServiceMsg.getId(msg), param1, param2), delayedMillis)) {
                PLog.e(TAG, "sendMessageDelayed - fail to send msg - ");
            }
        } else {
            PLog.e(TAG, "sendMessageDelayed - failed (%s, %d, %d)", msg, param1, param2);
        }
    }

    private void removeMessage(PostProcessServiceMsg msg) {
        Handler serviceHandler = mServiceConnection.getServiceHandler();
        if (serviceHandler != null) {
            PLog.i(TAG, "removeMessage - (%s)", msg);
            serviceHandler.removeMessages(PostProcessServiceMsg.getId(msg));
        } else {
            PLog.e(TAG, "removeMessage - failed (%s)", msg);
        }
    }

    /**
     * A pending sequence counts toward the total but neither starts foreground nor posts progress
     * until sequenceStart. A duplicate ID leaves the counts unchanged.
     */
    public synchronized void sequenceAdd(int sequenceId, boolean isPendingSequence) {
        PLog.i(TAG, "sequenceAdd(id: %d, isPendingSequence: %s)", sequenceId, isPendingSequence);
        if(mSequenceIdSet.add(sequenceId)) {
            mTotalSequenceCount++;

            if (!isPendingSequence) {
                tryStartForegroundService();
                sendMessage(PostProcessServiceMsg.SET_PROGRESS, mProcessedSequenceCount, mTotalSequenceCount);
            }
        } else {
            PLog.e(TAG, "abnormal case - Sequence cannot be added in duplicates.");
        }
    }

    /**
     * Uses the ID only for logging; it reposts the current counts and makes sure foreground is on.
     */
    public synchronized void sequenceStart(int sequenceId) {
        PLog.i(TAG, "sequenceStart(id: %d)", sequenceId);
        tryStartForegroundService();
        sendMessage(PostProcessServiceMsg.SET_PROGRESS, mProcessedSequenceCount, mTotalSequenceCount);
    }

    public synchronized void sequenceEnd(int sequenceId) {
        PLog.i(TAG, "sequenceEnd(id: %d)", sequenceId);

        // Only IDs still in the set advance the processed count, so a repeated or unknown end is
        // logged and ignored.
        if(mSequenceIdSet.remove(sequenceId)) {
            mProcessedSequenceCount++;
            tryStartForegroundService();
            sendMessage(PostProcessServiceMsg.SET_PROGRESS, mProcessedSequenceCount, mTotalSequenceCount);

            PLog.w(TAG, "notify progress %d%%, processedSequenceCount %d, totalSequenceCount %d",
                    CalculationUtils.percentage(mProcessedSequenceCount, mTotalSequenceCount),
                    mProcessedSequenceCount,
                    mTotalSequenceCount);

            // Example: adds of 1 and 2 give a total of 2; ending 1 posts 1/2; ending 2 posts 2/2,
            // empties the set, zeroes both counters, cancels the notification and queues a stop
            // after 300 ms.
            if (mSequenceIdSet.isEmpty()) {
                mProcessedSequenceCount = 0;
                mTotalSequenceCount = 0;
                cancelNotification();
                tryDelayedStopForegroundService(DELAYED_STOP_FOREGROUND_TIME_MILLIS);
            }
        } else {
            PLog.e(TAG, "abnormal case - Sequence cannot be ended in duplicate.");
        }
    }

    private void cancelNotification() {
        sendMessage(PostProcessServiceMsg.CANCEL_NOTIFICATION, 0, 0);
    }

    /**
     * Each id is sent as the Message what code that the service Handler receives.
     */
    public enum PostProcessServiceMsg {
        START_FOREGROUND(1),
        STOP_FOREGROUND(2),
        CANCEL_NOTIFICATION(3),
        SET_PROGRESS(4),
        ;
        private final int id;
        PostProcessServiceMsg(final int id) {
            this.id = id;
        }

        public static int getId(final PostProcessServiceMsg msg) {
            return msg.id;
        }

    }

}
