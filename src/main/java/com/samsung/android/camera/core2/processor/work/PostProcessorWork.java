package com.samsung.android.camera.core2.processor.work;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.work.worker.RecoveryDraftImageWorker;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Background jobs of the post processor, each run as unique WorkManager work named after it: a
 * run while the same work is pending is dropped.
 */
public enum PostProcessorWork {
    /**
     * Wakes the post processor, which then recovers the draft images left by an earlier run.
     */
    RECOVERY_DRAFT_IMAGE(RecoveryDraftImageWorker.class);

    private static final CLog.Tag TAG = new CLog.Tag("PostProcessorWork");

    private final Class<? extends ListenableWorker> mWorkerClass;

    PostProcessorWork(Class<? extends ListenableWorker> workerClass) {
        mWorkerClass = workerClass;
    }

    /**
     * A null WorkManager (it could not be initialized) runs nothing.
     */
    public void run(WorkManager workManager) {
        if (workManager == null) {
            PLog.e(TAG, "run %s - no WorkManager", this);
            return;
        }
        PLog.i(TAG, "run %s", this);
        workManager.enqueueUniqueWork(name(), ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(mWorkerClass));
    }

    public void cancel(WorkManager workManager) {
        if (workManager == null) {
            PLog.e(TAG, "cancel %s - no WorkManager", this);
            return;
        }
        PLog.i(TAG, "cancel %s", this);
        workManager.cancelUniqueWork(name());
    }

    /**
     * What a worker does, kept apart from the Worker so that it can also run without WorkManager
     * (then the parameters are null; a Logic reads what it needs from them when it is built). The
     * worker forwards doWork and onStopped to it.
     */
    public abstract static class Logic {
        private final Context mApplicationContext;
        private volatile boolean mIsStopped;

        protected Logic(Context appContext, WorkerParameters workerParameters) {
            mApplicationContext = appContext.getApplicationContext();
        }

        public abstract ListenableWorker.Result doWork();

        public Context getApplicationContext() {
            return mApplicationContext;
        }

        /**
         * True once the work was stopped; a long doWork checks it to give up early.
         */
        public boolean isStopped() {
            return mIsStopped;
        }

        public void onStopped() {
            mIsStopped = true;
        }
    }
}
