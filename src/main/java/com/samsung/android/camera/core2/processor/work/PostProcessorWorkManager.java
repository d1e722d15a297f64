package com.samsung.android.camera.core2.processor.work;

import android.content.Context;

import androidx.work.WorkManager;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

/**
 * A helper class to run Worker(s)
 */
public class PostProcessorWorkManager {
    /**
     * Log tag shared by every message this helper writes.
     */
    private static final CLog.Tag TAG = new CLog.Tag("PPWorkManager");

    private static PostProcessorWorkManager instance;
    private final WorkManager mWorkManager;

    /**
     * Return a instance of PostProcessorWorkManager
     * @param context
     * @return a instance of PostProcessorWorkManager
     */
    public synchronized static PostProcessorWorkManager getInstance(Context context) {
        // Synchronized so concurrent first callers end up sharing one instance. Only the context
        // from the first call is used.
        if (instance == null) {
            instance = new PostProcessorWorkManager(context);
        }
        return instance;
    }

    /**
     * If WorkManager.getInstance throws IllegalStateException, the error is only logged and
     * mWorkManager stays null. That null is then passed to every work's run and cancel.
     */
    private PostProcessorWorkManager(Context context) {
        WorkManager workManager = null;
        try {
            workManager = WorkManager.getInstance(context);
        } catch (IllegalStateException e) {
            PLog.e(TAG, "WorkManager initialization is failed by unknown issue : " + e);
        }
        mWorkManager = workManager;
    }

    /**
     * Run a PostProcessorWork
     * @param work
     */
    public void run(final PostProcessorWork work) {
        work.run(mWorkManager);
    }

    /**
     * Cancel a PostProcessorWork
     * @param work
     */
    public void cancel(final PostProcessorWork work) {
        work.cancel(mWorkManager);
    }
}
