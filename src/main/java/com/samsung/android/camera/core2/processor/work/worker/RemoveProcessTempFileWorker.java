/*
 * Deletes entries under the app's post_process_temp directory whose last-modified time is earlier
 * than a base time. The base time comes from the worker's input data or from the two-argument
 * Logic constructor, and the worker only forwards doWork and onStopped to Logic.
 * removeProcessTempFiles lists all entries, keeps the old ones and deletes them one by one,
 * checking for a stop request before each deletion.
 */
package com.samsung.android.camera.core2.processor.work.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.work.PostProcessorWork;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A worker to remove temp files created by post process
 */
public class RemoveProcessTempFileWorker extends Worker {
    private static final CLog.Tag TAG = new CLog.Tag("RemovePrTempFileWorker");

    private final Logic mLogic;

    /**
     * Return a log tag of this worker
     * @return a log tag of this worker
     */
    public static CLog.Tag getLogTag() {
        return TAG;
    }

    public RemoveProcessTempFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mLogic = new Logic(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return mLogic.doWork();
    }

    @Override
    public void onStopped() {
        mLogic.onStopped();
    }

    public static class Logic extends PostProcessorWork.Logic {
        /**
         * Input-data key for the base time, compared against File.lastModified in epoch
         * milliseconds.
         */
        public static final String BASE_TIME_FOR_REMOVE_TEMP_FILE = "baseTimeForRemoveTempFile";

        private final long mBaseTime;

        public Logic(Context context, long baseTime) {
            super(context, null);
            mBaseTime = baseTime;
        }

        public Logic(@NonNull Context appContext, @Nullable WorkerParameters workerParams) {
            super(appContext, workerParams);
            // When the key is absent the base time is 0, so nothing is removed, because
            // File.lastModified never returns a negative value.
            mBaseTime = workerParams.getInputData().getLong(BASE_TIME_FOR_REMOVE_TEMP_FILE, 0);
        }

        private boolean lambdaIsOlderThanBaseTime(@NonNull Path path) {
            // Strict comparison: with a base of 1000, an entry modified at 999 is removed and one
            // modified at 1000 is kept.
            return path.toFile().lastModified() < mBaseTime;
        }

        private boolean removeProcessTempFiles() {
            PLog.i(TAG, "removeProcessTempFiles E");
            try {
                Path postProcessTempFilesTopDir =
                        getApplicationContext().getFilesDir().toPath()
                                .resolve("post_process_temp");

                if (!Files.exists(postProcessTempFilesTopDir)) {
                    return true;
                }

                List<Path> allFiles;
                // Walks the full depth and yields directories as well as files, with the root
                // first, which is why one element is skipped; sorting by path puts each directory
                // before the entries inside it.
                try (Stream<Path> pstream = Files.walk(postProcessTempFilesTopDir)) {
                    allFiles = pstream.skip(1)// skip first one, its post_process_temp directory
                            .sorted()
                            .filter(this::lambdaIsOlderThanBaseTime)
                            .collect(Collectors.toList());
                }
                // Any exception ends the loop and returns false through the catch; a stop request
                // also returns false, leaving the remaining entries for a later run.
                for (Path removeTargetFile : allFiles) {
                    if (isStopped()) {
                        PLog.w(TAG, "removeProcessTempFiles : iterating files is stopped by canceled work");
                        return false;
                    }
                    FileUtils.deleteFiles(removeTargetFile);
                }
            } catch (Exception e) {
                PLog.e(TAG, "removeProcessTempFiles is failed : " + e);
                return false;
            } finally {
                PLog.i(TAG, "removeProcessTempFiles X");
            }
            return true;
        }

        /**
         * Removes process temp files last modified before the base time.
         * @return ListenableWorker.Result.success() or ListenableWorker.Result.failure()
         */
        @NonNull
        @Override
        public ListenableWorker.Result doWork() {
            return removeProcessTempFiles() ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
        }
    }
}
