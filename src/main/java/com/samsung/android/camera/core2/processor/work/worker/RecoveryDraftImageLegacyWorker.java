/*
 * Scans the secure camera directory one level deep for marker files whose names fit a fixed
 * pattern, reads each marker's "||"-separated record, and uses its paths and optional media URI to
 * move the real draft image to its final place and restore its media entry. The worker only
 * forwards doWork and onStopped to Logic, whose doWork drives recoveryDraftImageFiles, then
 * recoveryDraftImageFile per marker, then recoveryAndRemoveDraftImageFile. Each marker is deleted
 * as soon as it is handled, while each real draft is deleted later by a shared Timer, cancelled
 * once a pending-delete counter and a work-done flag allow it.
 */
package com.samsung.android.camera.core2.processor.work.worker;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.container.DraftImageFileInfo;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.processor.work.PostProcessorWork;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A worker to recovery draftImages left in the secure camera directory.
 */
public class RecoveryDraftImageLegacyWorker extends Worker {
    private static final CLog.Tag TAG = new CLog.Tag("RecoveryDraftImageLegacyWorker");

    /**
     * Holds all the recovery logic; the one-argument Logic constructor lets the same code run
     * without WorkerParameters.
     */
    private final Logic mLogic;

    /**
     * Return a log tag of this worker
     * @return a log tag of this worker
     */
    public static CLog.Tag getLogTag() {
        return TAG;
    }

    public RecoveryDraftImageLegacyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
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

    /**
     * mTimer runs the delayed deletions, mPendingDeleteCount counts deletions scheduled but not
     * yet finished, and mIsWorkDone turns true when doWork ends; the counter and the flag are only
     * read or written under this object's lock.
     */
    public static class Logic extends PostProcessorWork.Logic {
        /**
         * Delay in milliseconds before a real draft file is deleted, counted from when
         * recoveryAndRemoveDraftImageFile is done with it.
         */
        private static final int REAL_DRAFT_IMAGE_DELETE_DELAY_MILLIS = 5000;
        /**
         * Matched against the file name only, not the full path: names that start with the literal
         * prefix in the pattern and end in .jpg or .jpeg, case-sensitive.
         */
        private final PathMatcher mFakeDraftImageFileMatcher = FileSystems.getDefault()
                .getPathMatcher("regex:^(!@#\\$%\\^).+\\.(jpg|jpeg)$");
        /**
         * new Timer() starts a non-daemon thread that keeps running until cancel is called, which
         * cancelTimerIfIdle does once nothing is pending.
         */
        private final Timer mTimer = new Timer();
        private int mPendingDeleteCount;
        private boolean mIsWorkDone;

        public Logic(@NonNull Context appContext) {
            this(appContext, null);
        }

        public Logic(@NonNull Context appContext, @Nullable WorkerParameters workerParams) {
            super(appContext, workerParams);
        }

        // Checks if there is a certain complete image for SecMpUri.
        private boolean checkIfCompleteImage(@NonNull DraftImageFileInfo fileInfo) {
            // Without a media URI nothing can be checked, so the method falls through to false and
            // recovery is attempted.
            if (fileInfo.secMpUri != null) {
                String filePathFromSecMpDB = PostProcessDBHelper.getSingleColumnDataFromUri(getApplicationContext(),
                        fileInfo.secMpUri, MediaStore.MediaColumns.DATA, String.class);
                // A null DATA column means the entry is gone from the media database, so the image
                // counts as handled and is not recovered.
                if (filePathFromSecMpDB == null) {
                    PLog.i(TAG, "checkIfCompleteImage : skip recovery for resultImageFile(%s), removed on SecMP DB",
                            fileInfo.resultImageFilePath);
                    return true; // removed image
                }

                try {
                    Path filePathFromSecMpDB2 = Paths.get(filePathFromSecMpDB);
                    // A recorded path outside the secure camera directory means the final image
                    // already exists elsewhere; a path still inside it, or an unparsable one,
                    // keeps recovery going.
                    if (!filePathFromSecMpDB2.startsWith(FileUtils.SECURE_CAMERA_DIRECTORY_PATH)) {
                        PLog.i(TAG, "checkIfCompleteImage : skip recovery for resultImageFile(%s), complete path",
                                filePathFromSecMpDB);
                        return true; // complete image
                    }
                } catch (InvalidPathException e) { // NOP
                }
            }
            return false;
        }

        private void invalidateDraftImageFromSecMPDB(@NonNull Uri secMpUri) {
            // The row is kept and only its media type is set to none; a failed update is logged
            // and otherwise ignored.
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);

            if (!PostProcessDBHelper.updateToSecMpDB(getApplicationContext(), secMpUri, contentValues)) {
                PLog.i(TAG, "invalidateDraftImageFromSecMPDB is failed : updating secMPUri(%s) is failed", secMpUri);
            }
        }

        /**
         * Fallback when the media entry cannot be restored: the file is still moved and scanned,
         * and any exception from the move or the scan is logged and swallowed.
         */
        private void moveDraftImageFileToResultFilePathAndScan(@NonNull Path from, @NonNull Path to) {
            try {
                FileUtils.moveFile(from, to, true, StandardCopyOption.REPLACE_EXISTING);
                // The scan starts only after the move succeeds, and its callback only logs.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{to.toString()}, null,
                        Logic::lambdaLogScanResult);
            } catch (Exception e) {
                PLog.e(TAG, "moveDraftImageFileToResultPathAndScan is failed : " + e);
            }
        }

        private boolean lambdaIsFakeDraftImageFile(@NonNull Path filePath) {
            return mFakeDraftImageFileMatcher.matches(filePath.getFileName());
        }

        private static void lambdaLogScanResult(@NonNull String path, @Nullable Uri uri) {
            PLog.i(TAG, path + " - " + uri + " was scanned successfully.");
        }

        /**
         * Returns true only when the marker was read, parsed and its draft recovered; the finally
         * deletes the marker in every case, so a failed marker is not tried again on a later run.
         */
        private boolean recoveryDraftImageFile(@NonNull Path filePath) {
            try {
                ByteBuffer fakeDraftImageFileData = readFakeDraftImageFile(filePath);
                if (fakeDraftImageFileData == null) {
                    PLog.e(TAG, "recoveryDraftImageFile is failed : can't get fakeDraftImageFile data from %s",
                            filePath);
                    return false;
                }

                DraftImageFileInfo draftImageFileInfo = parseFakeDraftImageFileContents(filePath,
                        fakeDraftImageFileData);

                if (draftImageFileInfo == null) {
                    PLog.e(TAG, "recoveryDraftImageFile is failed : can't parse fakeDraftImageFile contents from %s",
                            filePath);
                    return false;
                }

                if (recoveryAndRemoveDraftImageFile(draftImageFileInfo)) {
                    return true;
                }

                PLog.e(TAG, "recoveryDraftImageFile is failed : can't recovery draftImageFile %s",
                        draftImageFileInfo.realDraftImageFilePath);
            } finally {
                FileUtils.deleteFiles(filePath);
            }
            return false;
        }

        /**
         * Returns true when the image needs no recovery or when the draft was moved and its media
         * entry updated; every other path returns false.
         */
        private boolean recoveryAndRemoveDraftImageFile(@NonNull DraftImageFileInfo draftImageFileInfo) {
            PLog.i(TAG, "recoveryAndRemoveDraftImageFile E");
            try {
                if (checkIfCompleteImage(draftImageFileInfo)) {
                    return true;
                }

                try {
                    // An empty draft leaves the media entry untouched, while a size that cannot be
                    // read at all, such as for a missing file, invalidates the entry below.
                    if (Files.size(draftImageFileInfo.realDraftImageFilePath) < 1) {
                        PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : invalid realDraftImageFile(%s), "
                                + "file size is less than 1", draftImageFileInfo.realDraftImageFilePath);
                        return false;
                    }
                } catch (Exception e) {
                    PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : invalid realDraftImageFile(%s), %s",
                            draftImageFileInfo.realDraftImageFilePath, e.toString());

                    if (draftImageFileInfo.secMpUri != null) {
                        invalidateDraftImageFromSecMPDB(draftImageFileInfo.secMpUri);
                    } else {
                        PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : secMPUri is null");
                    }
                    return false;
                }

                // Without a media URI the image is still moved and scanned, but false is returned
                // because no database entry was restored.
                if (draftImageFileInfo.secMpUri == null) {
                    PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : secMPUri is null");
                    Path refreshedResultImageFilePath = refreshResultImageFilePath(draftImageFileInfo.realDraftImageFilePath,
                            draftImageFileInfo.resultImageFilePath);
                    if (refreshedResultImageFilePath != null) {
                        moveDraftImageFileToResultFilePathAndScan(draftImageFileInfo.realDraftImageFilePath,
                                refreshedResultImageFilePath);
                    } else {
                        PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : can't get refreshed resultImageFilePath");
                    }
                    return false;
                }

                Path refreshedResultImageFilePath = refreshResultImageFilePath(draftImageFileInfo.realDraftImageFilePath,
                        draftImageFileInfo.resultImageFilePath);
                if (refreshedResultImageFilePath == null) {
                    PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : can't get refreshed resultImageFilePath");
                    invalidateDraftImageFromSecMPDB(draftImageFileInfo.secMpUri);
                } else {
                    // The entry's current column values are read before the move so
                    // updateSecMpAndScanFile can write them back together with the new file.
                    ContentValues oldContentValues = PostProcessDBHelper.createContentValuesFromUri(getApplicationContext(),
                            refreshedResultImageFilePath.toFile(), draftImageFileInfo.secMpUri,
                            PostProcessDBHelper.RECOVERY_PROJECTION_COLUMNS);
                    try {
                        FileUtils.moveFile(draftImageFileInfo.realDraftImageFilePath, refreshedResultImageFilePath, true,
                                StandardCopyOption.REPLACE_EXISTING);
                        PostProcessDBHelper.updateSecMpAndScanFile(getApplicationContext(), draftImageFileInfo.secMpUri,
                                refreshedResultImageFilePath.toFile(), "", oldContentValues);
                        PLog.i(TAG, "recoveryAndRemoveDraftImageFile : recovery is done for resultImageFile(%s)",
                                refreshedResultImageFilePath);
                        return true;
                    } catch (Exception e) {
                        // On failure the entry is invalidated and the move and scan are tried once
                        // more, so the image may still show up even though false is returned.
                        PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : " + e); // NOSONAR
                        invalidateDraftImageFromSecMPDB(draftImageFileInfo.secMpUri);
                        moveDraftImageFileToResultFilePathAndScan(draftImageFileInfo.realDraftImageFilePath,
                                refreshedResultImageFilePath);
                    }
                }
            } finally {
                // Runs on every exit, including the early true for a complete image, so each call
                // schedules one delayed deletion of its draft.
                removeRealDraftImage(draftImageFileInfo.realDraftImageFilePath);
                PLog.i(TAG, "recoveryAndRemoveDraftImageFile X");
            }
            return false;
        }

        /**
         * Reads the whole marker into one heap buffer sized from the channel; returns null for an
         * empty file or any exception.
         */
        private ByteBuffer readFakeDraftImageFile(@NonNull Path filePath) {
            try (FileChannel draftImageFileChannel = FileChannel.open(filePath, StandardOpenOption.READ)) {
                if (draftImageFileChannel.size() < 1) {
                    PLog.e(TAG, "readFakeDraftImageFile is failed : file size is zero");
                    return null;
                }

                ByteBuffer buf = ByteBuffer.allocate((int) draftImageFileChannel.size());
                int bytesRead = draftImageFileChannel.read(buf);
                // read returns 0 once the buffer is full and -1 at end of file, so the loop stops
                // on either; rewind then sets the position back to 0.
                while (bytesRead > 0) {
                    bytesRead = draftImageFileChannel.read(buf);
                }
                buf.rewind();

                return buf;
            } catch (Exception e) {
                PLog.e(TAG, "readFakeDraftImageFile is failed : remove fakeDraftImageFile(%s), %s", filePath, e.toString());
                return null;
            }
        }

        /**
         * Splits the UTF-8 text on a literal "||". Example: "A||B||/d/draft.jpg||/d/result.jpg"
         * gives four fields, so field 2 is the draft path, field 3 the result path and there is no
         * URI; field 5 is parsed as the media URI only when there are six or more fields. Fields
         * 0, 1 and 4 are not read.
         */
        private DraftImageFileInfo parseFakeDraftImageFileContents(@NonNull Path fakeDraftImageFile,
                                                                   @NonNull ByteBuffer contents) {
            String rawString;
            String[] params;
            Path realDraftImageFilePath;
            Path resultImageFilePath;
            Uri secMpUri;

            rawString = new String(contents.array(), StandardCharsets.UTF_8);
            try {
                params = rawString.split("\\|\\|");

                if (params.length < 4) {
                    PLog.e(TAG, "parseFakeDraftImageFileContents is failed : raw string(%s) has a invalid form, "
                            + "contents length %d is less than 4", rawString, params.length);
                    return null;
                }
            } catch (Exception e) {
                PLog.e(TAG, "parseFakeDraftImageFileContents is failed : raw string(%s) has a invalid form, %s",
                        rawString, e.toString());
                return null;
            }

            try {
                realDraftImageFilePath = Paths.get(params[2]);
            } catch (InvalidPathException e) {
                PLog.e(TAG, "parseFakeDraftImageFileContents is failed : can't get realDraftImageFile path, " + e);
                return null;
            }

            try {
                resultImageFilePath = Paths.get(params[3]);
            } catch (InvalidPathException e) {
                PLog.e(TAG, "parseFakeDraftImageFileContents is failed : can't get resultImageFile path, " + e);
                // The draft path was valid, so the draft is deleted at once, with no delay, since
                // no DraftImageFileInfo is returned for it.
                FileUtils.deleteFiles(realDraftImageFilePath);
                return null;
            }

            secMpUri = params.length > 5 ? Uri.parse(params[5]) : null;

            return new DraftImageFileInfo(secMpUri, realDraftImageFilePath, fakeDraftImageFile, resultImageFilePath);
        }

        /**
         * Returns true when the directory is absent or every marker was recovered; a listing
         * error, a stop request or any other exception returns false, while one failed marker only
         * clears isSuccess and the loop goes on.
         */
        private boolean recoveryDraftImageFiles() {
            PLog.i(TAG, "recoveryDraftImageFiles E");

            try {
                Path secureCameraPath = FileUtils.SECURE_CAMERA_DIRECTORY_PATH;
                if (!Files.exists(secureCameraPath)) {
                    return true;
                }

                SDCardStorageVolManager.getInstance().refreshSDCardStorageVolumeInfo(getApplicationContext());

                List<Path> allFakeDraftImageFiles;
                // Depth 1 yields the directory itself and its direct entries; the directory filter
                // drops the root and any subdirectories, and collecting first closes the stream
                // before any file is moved or deleted.
                try (Stream<Path> pstream = Files.walk(secureCameraPath, 1)) {
                    allFakeDraftImageFiles = pstream.filter(path -> !Files.isDirectory(path))
                            .filter(this::lambdaIsFakeDraftImageFile)
                            .collect(Collectors.toUnmodifiableList());
                } catch (IOException e) {
                    PLog.e(TAG, "recoveryDraftImageFiles is failed : " + e);
                    return false;
                }

                boolean isSuccess = true;
                for (Path fakeDraftImageFilePath : allFakeDraftImageFiles) {
                    // Checked before each marker, so markers not yet reached stay in place when
                    // the work is stopped.
                    if (isStopped()) {
                        PLog.w(TAG, "recoveryDraftImageFiles - walking file tree is terminated by canceled work");
                        return false;
                    }
                    if (!recoveryDraftImageFile(fakeDraftImageFilePath)) {
                        isSuccess = false;
                    }
                }
                return isSuccess;
            } catch (Exception e) {
                PLog.e(TAG, "recoveryDraftImageFiles is failed : " + e);
                return false;
            } finally {
                PLog.i(TAG, "recoveryDraftImageFiles X");
            }
        }

        /**
         * Builds the destination from the result path with the draft's extension, passed through
         * regenerateFileNameIfExists; returns null if the resulting string is not a valid path.
         */
        private Path refreshResultImageFilePath(@NonNull Path realDraftImageFilePath, @NonNull Path resultImageFilePath) {
            Path refreshedFilePath;
            try {
                refreshedFilePath = Paths.get(FileUtils.regenerateFileNameIfExists(FileUtils.convertFileExtension(resultImageFilePath,
                        FileUtils.extractFileExtension(realDraftImageFilePath.toString())).toString()));
            } catch (InvalidPathException e) {
                PLog.e(TAG, "refreshResultImageFilePath is failed : " + e);
                return null;
            }
            return refreshedFilePath;
        }

        private void removeRealDraftImage(@NonNull Path realDraftImageFilePath) {
            synchronized (this) {
                // Raised before scheduling so cancelTimerIfIdle cannot see zero while this
                // deletion is still pending.
                mPendingDeleteCount++;
            }
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        FileUtils.deleteFiles(realDraftImageFilePath);
                    } finally {
                        // Kept in finally so the counter drops even if deletion throws; otherwise
                        // the count never reaches zero and the timer is never cancelled.
                        onRealDraftImageDeleteFinished();
                    }
                }
            }, REAL_DRAFT_IMAGE_DELETE_DELAY_MILLIS);
        }

        private synchronized void onRealDraftImageDeleteFinished() {
            mPendingDeleteCount--;
            cancelTimerIfIdle();
        }

        private synchronized void cancelTimerIfIdle() {
            // Both conditions are needed: cancelling while deletions are pending would drop them,
            // and a cancelled Timer throws IllegalStateException on any later schedule call.
            if (mIsWorkDone && mPendingDeleteCount == 0) {
                mTimer.cancel();
            }
        }

        /**
         * Recovers draft image files left in the secure camera directory.
         * @return ListenableWorker.Result.success() or ListenableWorker.Result.failure()
         */
        @NonNull
        @Override
        public ListenableWorker.Result doWork() {
            // The finally marks the work done and may cancel the timer; if deletions are still
            // pending, the last timer task cancels it instead, after this method has already
            // returned.
            try {
                return recoveryDraftImageFiles() ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
            } finally {
                synchronized (this) {
                    mIsWorkDone = true;
                }
                cancelTimerIfIdle();
            }
        }
    }
}
