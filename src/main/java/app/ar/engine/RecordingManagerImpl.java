/*
 * Drives one video recording of the drawing engine from setup to storage. It configures a
 * MediaRecorder to write into a MediaStore row, tracks elapsed time and a numeric recording state,
 * and registers the finished file. prepareMediaRecorder builds a profile, inserts two pending
 * media rows and points the recorder at a descriptor opened on the URI the pending holder reports.
 * registerVideo later updates both rows, hands their URIs to the engine's lastContentData, deletes
 * the temp path and queues a thumbnail. MediaRecorder callbacks arrive through onInfo and onError,
 * which move the state, feed durationProgress and forward stop, finish or pause calls to every
 * registered RecordingController.
 */
package app.ar.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.widget.Toast;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.sdk.SemCompat;

import app.util.ViewAlphaUtils;
import app.settings.ui.CameraSettings;
import app.ar.drawing.CaptureStrings;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.PenEffect;
import app.ar.drawing.RecordingController;
import app.ar.drawing.RecordingEvent;
import app.ar.drawing.RecordingMetadataKeys;
import app.ar.drawing.SettingKey;
import app.ar.request.CameraCapabilityInfo;
import app.ar.request.RequestType;
import app.beltetra.ui.MultiBroadcastReceiver;
import app.beltetra.ui.WeakTargetHandler;
import app.camera.util.ImageUtils2;
import app.camera.util.SystemUtil;
import camera.feature.FeatureFlags;
import worker.EngineRef;
import app.common.ContentHolder;
import app.camera.sensors.LastLocationProvider;
import app.storage.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * This instance is its own MediaRecorder info and error listener; prepareMediaRecorder registers
 * it on the recorder before any other setting.
 */
public final class RecordingManagerImpl implements RecordingMetadataKeys,
        MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private static final String TAG = "RecordingManagerImpl";

    public final CommonEngine controller;
    public final DrawingHost host;
    public final CameraSettings settings;
    /**
     * Holds the URI pair of the rows inserted in prepareMediaRecorder and the data path that
     * registerVideo sets; it is cleared before each new pair of inserts.
     */
    public final LastContentData pendingUris = new LastContentData();
    /**
     * Monitor for the mediaRecorder field in releaseMediaRecorder, so reset, release and the
     * nulling of the field happen together under it.
     */
    public final Object lock = new Object();
    /**
     * Copy-on-write list, so the notification loops below can iterate while listeners are added or
     * removed.
     */
    public final CopyOnWriteArrayList<RecordingController> listeners = new CopyOnWriteArrayList<>();

    /**
     * Copy of the profile built in prepareMediaRecorder; null until the first prepare, which
     * notifyRecordingStatus checks before it sends anything.
     */
    public MediaRecorderProfile recorderProfile = null;

    /**
     * Numeric recording state, written only through changeState; 1 is set after a stop, 3, 4 and 8
     * keep the progress timer running, and 5, 6 and 7 make onInfo ignore limit events.
     */
    public int state = 1;
    public int recordingFacing;
    /**
     * Path from createOutputFile, set by restartRecording; registerVideo derives the display name
     * and title from it and reads the thumbnail from it.
     */
    public String outputPath;
    /**
     * Last elapsed value sent to listeners by updateProgress; zeroed on stop and on error status
     * -13.
     */
    public long lastReportedTime = 0;
    /**
     * Latest millisecond value from duration-progress info (what 901) of the current recorder.
     */
    public long durationProgress = 0;
    /**
     * Time of earlier segments; it is added to durationProgress to form the elapsed time shown to
     * listeners.
     */
    public long accumulatedTime = 0;
    /**
     * Read by onRecordingRestricted: while this is true, an unrestrict notice is not forwarded.
     */
    public boolean restricted = false;
    /**
     * Set when a pause arrives while the facing switch (state 8) runs.
     */
    public boolean paused = false;
    /**
     * Recorded milliseconds of the segments before a restart.
     */
    public int recordedTime = 0;
    public String title;
    public String displayName;
    public String mimeType;
    /**
     * Temp path from createOutputFile, later replaced by the path resolved from the video row;
     * deleteTempFile removes that file and sets the field to null.
     */
    public String videoPath;
    /**
     * Free storage in bytes, capped at 0xFFFFFFFF, which is passed to setMaxFileSize.
     */
    public long maxFileSize = 0;
    /**
     * Millisecond limit passed to setMaxDuration; -1 means that neither the storage estimate nor
     * the profile set a limit.
     */
    public int maxRecordingTime = -1;
    /**
     * Receives message 1 every 100 ms from updateProgress while the recording runs.
     */
    public WeakTargetHandler handler;
    public MediaRecorder mediaRecorder;
    /**
     * Read-write descriptor on the pending media row. The recorder writes to it, and registerVideo
     * reads metadata from it before closing it.
     */
    public ParcelFileDescriptor outputDescriptor;
    /**
     * Minimum gap in milliseconds between two elapsed-time reports in updateProgress.
     */
    public int timerIntervalMs = 1000;
    /**
     * Set by onError for extra -1007. onRecordingStopped then deletes the file instead of
     * registering it, and clears the flag.
     */
    public boolean discardOnStop = false;
    /**
     * Track-start flags set by info 905; shouldNotifyRecording reads them and releaseMediaRecorder
     * clears them.
     */
    public boolean videoTrackStarted = false;
    public boolean audioTrackStarted = false;
    public final MultiBroadcastReceiver restartTask;

    /**
     * The host must be a BelteTraActivity, because cameraSettings is read through a cast; any
     * other DrawingHost throws ClassCastException here.
     */
    public RecordingManagerImpl(CommonEngine controller) {
        this.restartTask = new MultiBroadcastReceiver(3, this);
        this.controller = controller;
        this.host = controller.activity;
        this.settings = ((BelteTraActivity) host).cameraSettings;
    }

    /**
     * A true flag is forwarded to every listener without condition. A false flag is forwarded only
     * when the manager's own restricted field is false, so a manager that is still restricted
     * keeps its listeners restricted.
     */
    public static void onRecordingRestricted(RecordingManagerImpl manager, boolean restricted) {
        CopyOnWriteArrayList listeners = manager.listeners;
        if (restricted) {
            Log.v(TAG, "onRecordingRestricted : true");
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ((RecordingController) it.next()).onRecordingRestricted(true);
            }
        } else if (!manager.restricted) {
            Log.v(TAG, "onRecordingRestricted : false");
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ((RecordingController) it.next()).onRecordingRestricted(false);
            }
        }
    }

    /**
     * Reads the _data column of the first row and returns null when the query gives no cursor or
     * no rows. The cursor is closed on both the normal and the throwing path, and a failure in
     * close is attached to the first exception as suppressed.
     */
    public static String getFilePathFromUri(Context ctx, Uri uri) {
        Cursor cursor = ctx.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            String path = null;
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                }
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Every state write in this class goes through here, so each transition is logged with the
     * names of both states.
     */
    public final void changeState(int state) {
        Log.d(TAG, "changeRecordingState : " + CaptureStrings.recordingStateName(this.state) + " -> " + CaptureStrings.recordingStateName(state));
        this.state = state;
    }

    /**
     * Elapsed time is reported when at least timerIntervalMs has passed since the last report,
     * or when the whole-second value changes. For example, with last 1900 and elapsed 2050, the
     * gap is only 150, but 2050/1000 = 2 differs from 1900/1000 = 1, so the new second is shown at
     * once.
     */
    public final void updateProgress() {
        // Elapsed time spans all segments: the earlier segments' accumulatedTime plus the current
        // recorder's progress.
        long elapsed = this.accumulatedTime + this.durationProgress;
        long lastReported = this.lastReportedTime;
        if ((elapsed - lastReported) >= this.timerIntervalMs || elapsed / 1000 != lastReported / 1000) {
            this.lastReportedTime = elapsed;
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((RecordingController) it.next()).setElapsedTime(this.lastReportedTime);
            }
        }
        // Reschedules itself every 100 ms through message 1 only while the state is 3, 4 or 8; in
        // any other state the chain ends after this call.
        int st = this.state;
        if (st == 3 || st == 4 || st == 8) {
            WeakTargetHandler handler = this.handler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 100L);
            }
        }
    }

    public final void deleteTempFile() {
        // videoPath becomes null whether or not the delete succeeded, so a later call never
        // retries the same file.
        if (this.videoPath != null) {
            if (new File(this.videoPath).delete()) {
                Log.v("RecordingUtil", "temp video file deleted");
            }
        }
        this.videoPath = null;
    }

    public final String createOutputFile() {
        Log.v("RecordingUtil", "createVideoDirectory");
        Uri mediaUri = ImageUtils2.SEC_MEDIA_URI;
        // Files go to DCIM/AR Doodle on external storage. If that directory is missing and cannot
        // be created, null is returned and no fields change.
        String directory = Environment.getExternalStorageDirectory().toString() + "/DCIM/AR Doodle";
        File file = new File(directory);
        if (!file.exists() && !file.mkdirs()) {
            Log.e("RecordingUtil", "directory was not created. (" + file.exists() + "), path : " + directory);
            directory = null;
        }
        if (directory == null) {
            Log.e(TAG, "recording directory make fail");
            return null;
        }
        // The base name comes from the current time at second resolution in the yyyyMMdd_HHmmss
        // pattern.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        long timeInMillis = gregorianCalendar.getTimeInMillis();
        Date date = new Date(timeInMillis);
        String pattern = "yyyyMMdd_HHmmss";
        String baseName = DateFormat.format(pattern, date).toString();
        String fileName = CaptureStrings.concat(baseName, ".mp4");
        String filePath = directory + "/" + fileName;
        File file2 = new File(filePath);
        int i = 0;

        // append a counter until the file name is free
        while (file2.exists()) {
            // The timestamp does not change inside the loop, so a clash with base.mp4 tries
            // base(0).mp4, then base(1).mp4, and so on until a name is free.
            date.setTime(timeInMillis);
            baseName = DateFormat.format(pattern, date).toString();
            filePath = directory + "/" + baseName + "(" + i + ").mp4";
            fileName = CaptureStrings.concat(baseName + "(" + i + ")", ".mp4");
            file2 = new File(filePath);
            i++;
        }

        // title keeps only the timestamp, while displayName also carries any counter and the
        // extension.
        this.title = baseName;
        this.displayName = fileName;
        this.mimeType = MediaFormat.MIMETYPE_VIDEO_MPEG4;
        return filePath;
    }

    /**
     * True only when the audio track has started and, if the profile's audioEnabled is false, the
     * video track as well, and when isRecordingActive holds for the current state.
     */
    public final boolean shouldNotifyRecording() {
        if (!audioTrackStarted) {
            return false;
        }
        if (!recorderProfile.audioEnabled) {
            if (!videoTrackStarted) {
                return false;
            }
        }
        return isRecordingActive();
    }

    public final boolean isRecordingActive() {
        int st = state;
        // States 2, 5, 6, 7 and 8 count as inactive; every other value, including 1, 3 and 4,
        // counts as active.
        return !(st == 2 || st == 5 || st == 6 || st == 7 || st == 8);
    }

    /**
     * With true, broadcasts a recording-on status intent that carries facing, package name and
     * process id; with false, the off status goes through SystemUtil. Nothing is sent until a
     * profile exists.
     */
    public final void notifyRecordingStatus(boolean z) {
        MediaRecorderProfile mediaRecordingProfile = this.recorderProfile;
        if (mediaRecordingProfile == null) {
            Log.d(TAG, "notifyRecordingInfo return - MediaRecorder is not prepared yet");
            return;
        }
        if (z) {
            int i = 1;
            // A settings facing of 1 maps to extra value 0, and any other facing maps to 1.
            if (((CameraSettings) this.settings).cameraFacing == 1) {
                i = 0;
            }
            Context applicationContext = ((BelteTraActivity) this.host).getApplicationContext();
            Intent intent = new Intent();
            intent.setAction("com.samsung.intent.action.SSRM_REQUEST");
            intent.putExtra("SSRM_STATUS_NAME", "Camera_recording");
            intent.putExtra("SSRM_STATUS_VALUE", true);
            intent.putExtra("SSRM_STATUS_FACING", i);
            intent.putExtra("PackageName", applicationContext.getPackageName());
            intent.putExtra("PID", android.os.Process.myPid());
            applicationContext.sendBroadcast(intent);
        } else {
            SystemUtil.sendSsrmStatus(((BelteTraActivity) this.host).getApplicationContext(), "Camera_recording", false);
        }
    }

    /**
     * Configures the current mediaRecorder for a new segment. It returns false only when
     * setAudioSource throws; insert and storage failures are logged and setup goes on.
     * mediaRecorder must be non-null on entry, since its listeners are set without a check.
     */
    public final boolean prepareMediaRecorder() {
        LastContentData uris = this.pendingUris;
        Log.v(TAG, "onPrepareMediaRecorder");
        DrawingHost activity = this.host;
        BelteTraActivity activity2 = (BelteTraActivity) activity;
        CameraSettings cameraSettings = this.settings;
        // The video size follows the preview rectangle for the current preview ratio, through
        // computePreviewSize.
        Rect rect = activity2.getPreviewLayoutManager().getPreviewRect(((CameraSettings) cameraSettings).getPreviewRatio());
        CommonEngine controller = this.controller;
        Size previewSize = controller.computePreviewSize(rect);
        MediaRecorderProfile profile = new MediaRecorderProfile(previewSize);
        CameraCapabilityInfo cameraCapability = (CameraCapabilityInfo) controller.getCapability();
        Range fps = cameraCapability.getFixedFpsRange();
        // With a fixed fps range, its upper bound becomes the frame rate; otherwise the profile
        // keeps its own rate.
        if (fps != null) {
            profile.setFrameRate((Integer) fps.getUpper());
        }
        // The stored profile is a copy, so every later read in this class sees the values fixed
        // here.
        this.recorderProfile = profile.copy();
        this.recorderProfile.dump();
        this.mediaRecorder.setOnInfoListener(this);
        this.mediaRecorder.setOnErrorListener(this);
        // The location tag is set only when a last known location exists.
        Location lastLocation = LastLocationProvider.getInstance(activity).getLastLocation();
        if (lastLocation != null) {
            this.mediaRecorder.setLocation((float) lastLocation.getLatitude(), (float) lastLocation.getLongitude());
        }
        // Any earlier temp file is deleted before the new output path replaces videoPath.
        deleteTempFile();
        this.videoPath = createOutputFile();
        Log.i(TAG, "tempInsertToDB start");
        // These values describe the first, pending row; the loop below trims them for the second
        // row.
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("is_pending", 1);
        contentvalues.put("media_type", 3);
        contentvalues.put("recordingtype", "0");
        contentvalues.put("audio_codec_info", "AAC");
        contentvalues.put("video_codec_info", "H.264");
        contentvalues.put("title", this.title);
        contentvalues.put("_display_name", this.displayName);
        contentvalues.put("mime_type", this.mimeType);
        contentvalues.put("_data", this.videoPath);
        contentvalues.put("resolution", this.recorderProfile.videoWidth + "x" + this.recorderProfile.videoHeight);
        contentvalues.put("width", this.recorderProfile.videoWidth);
        contentvalues.put("height", this.recorderProfile.videoHeight);

        // Two rows are inserted. The first goes into ImageUtils2.SEC_MEDIA_URI with is_pending 1.
        // Its id becomes group_id of the second row in the video collection. The second row drops
        // the first three METADATA_KEYS and _data, and uses relative_path instead.
        // The holder is cleared before the inserts, so a failed insert leaves no previous pair of
        // URIs in place.
        uris.clear();
        try {
            Uri mediaUri = ImageUtils2.SEC_MEDIA_URI;
            ContentResolver contentResolver = ((BelteTraActivity) activity).getApplicationContext().getContentResolver();
            Uri insert = contentResolver.insert(mediaUri, contentvalues);
            contentvalues.put("group_id", Long.valueOf(ContentUris.parseId(insert)));
            String[] metadataKeys = RecordingMetadataKeys.METADATA_KEYS;
            for (int i = 0; i < 3; i++) {
                contentvalues.remove(metadataKeys[i]);
            }
            contentvalues.remove("_data");
            contentvalues.put("relative_path", "DCIM/AR Doodle");
            ContentResolver contentResolver2 = ((BelteTraActivity) activity).getApplicationContext().getContentResolver();
            Uri contentUri = contentResolver2.insert(Uri.parse("content://media/external/video/media"), contentvalues);
            ContentHolder uriHolder = uris.uriHolder;
            uriHolder.value = insert;
            uriHolder.extra = contentUri;
            this.videoPath = getFilePathFromUri(((BelteTraActivity) activity).getApplicationContext(), contentUri);
        } catch (SQLiteFullException database) {
            Log.e(TAG, "Not enough space in database");
            Toast.makeText(activity2.getApplicationContext(), R.string.low_database_storage_view_text, 0).show();
        } catch (UnsupportedOperationException | IllegalStateException | SecurityException ignored) {
            Log.e(TAG, "insert failed");
        } catch (IllegalArgumentException illegal) {
            Log.e(TAG, "ContentResolver insert failed");
        }

        Log.i(TAG, "tempInsertToDB end");
        // The previous descriptor is closed before a new one is opened, so at most one descriptor
        // is held by this field.
        if (this.outputDescriptor != null) {
            try {
                this.outputDescriptor.close();
            } catch (IOException ignored) {
            }
            this.outputDescriptor = null;
        }
        try {
            // If the inserts failed, the holder stays empty, no descriptor is opened and
            // setOutputFile is skipped.
            if (uris.getUri() != null) {
                this.outputDescriptor = ((BelteTraActivity) activity).getApplicationContext().getContentResolver().openFileDescriptor(uris.getUri(), "rw");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found:" + e.getMessage());
        }

        if (outputDescriptor != null) {
            this.mediaRecorder.setOutputFile(outputDescriptor.getFileDescriptor());
        }
        // Example: with more free space than 4294967295 bytes, the limit becomes 4294967295; any
        // smaller free space is used as is.
        this.maxFileSize = StorageUtil.getAvailableStorage();
        if (maxFileSize > 0xFFFFFFFFL) {
            maxFileSize = 0xFFFFFFFFL;
        }
        try {
            this.mediaRecorder.setMaxFileSize(maxFileSize);
        } catch (IllegalArgumentException illegal) {
            Log.e(TAG, "setMaxFileSize failed (maxFileSize: " + this.maxFileSize + ")");
        }
        MediaRecorderProfile mediaRecordingProfile = this.recorderProfile;
        // Sources are set before setOutputFormat, and the size, rate and encoder settings after
        // it, which is the order MediaRecorder needs for those calls.
        mediaRecorder.setVideoSource(mediaRecordingProfile.getVideoSource());
        if (!recorderProfile.isAudioEnabled()) {
            try {
                this.mediaRecorder.setAudioSource(recorderProfile.getAudioSource());
            } catch (RuntimeException e) {
                Log.e(TAG, "setAudioSource failed.");
                return false;
            }
        }
        SemCompat.setAuthor(mediaRecorder, 0);
        SemCompat.setDurationInterval(mediaRecorder, 500);
        SemCompat.setFileSizeInterval(mediaRecorder, this.recorderProfile.getFileSizeInterval(), 903);
        this.mediaRecorder.setOutputFormat(this.recorderProfile.getFileFormat());
        int previousMaxRecordingTime = this.maxRecordingTime;
        int maxDuration = this.recorderProfile.getMaxDuration();
        // The limit is reset to -1 before it is recomputed, so each prepare derives it again
        // instead of keeping an earlier segment's limit.
        this.maxRecordingTime = -1;
        MediaRecorderProfile currentProfile = this.recorderProfile;
        // The audio bit rate is counted only when the profile's audioEnabled is false, the same
        // condition that guards the audio source and encoder calls.
        int totalBitRate = currentProfile.videoBitRate + (!currentProfile.audioEnabled ? currentProfile.audioBitRate : 0);
        long availableStorage = StorageUtil.getAvailableStorage();
        // seconds of video that fit into the free storage, in milliseconds
        int availableRecordingTime = (availableStorage > 0 ? (int) (availableStorage / (totalBitRate / 8)) : 0) * 1000;
        // Example: 1,000,000,000 bytes free at a total of 8,000,000 bits per second is 1,000,000
        // bytes per second, so 1000 seconds or 1,000,000 ms, which is below 3,600,000 and becomes
        // a limit. Room for an hour or more sets no limit from storage.
        boolean hasLimit = availableRecordingTime < 3600000;
        boolean hasRecorderLimit = maxDuration != -1;

        // The final limit is the smaller of the storage estimate and the profile maximum, each
        // used only when it applies; with neither, it stays -1.
        if (hasLimit) {
            int current = this.maxRecordingTime;
            if (current == -1) {
                this.maxRecordingTime = availableRecordingTime;
            } else if (availableRecordingTime < current) {
                this.maxRecordingTime = availableRecordingTime;
            }
        }
        if (hasRecorderLimit) {
            int current = this.maxRecordingTime;
            if (current == -1) {
                this.maxRecordingTime = maxDuration;
            } else if (maxDuration < current) {
                this.maxRecordingTime = maxDuration;
            }
        }

        Log.v(TAG, "updateMaxRecordingTime : " + this.maxRecordingTime);

        this.mediaRecorder.setMaxDuration(this.maxRecordingTime);
        SemCompat.setRecordingMode(mediaRecorder, this.recorderProfile.getRecordingMode());
        mediaRecorder.setVideoFrameRate(this.recorderProfile.getFrameRate());
        mediaRecorder.setVideoSize(this.recorderProfile.getVideoWidth(), this.recorderProfile.getVideoHeight());
        mediaRecorder.setVideoEncodingBitRate(this.recorderProfile.getVideoBitRate());
        mediaRecorder.setVideoEncoder(this.recorderProfile.getVideoCodec());
        mediaRecorder.setAudioEncodingBitRate(this.recorderProfile.getAudioBitRate());
        mediaRecorder.setAudioChannels(this.recorderProfile.getAudioChannels());
        mediaRecorder.setAudioSamplingRate(this.recorderProfile.getAudioSampleRate());
        if (!this.recorderProfile.isAudioEnabled()) {
            mediaRecorder.setAudioEncoder(this.recorderProfile.getAudioCodec());
        }
        return true;
    }

    /**
     * Releases the recorder first. For any status other than -13, only error -11 is reported, and
     * only while the activity is resumed. For -13, the temp file is deleted and all elapsed
     * counters are zeroed; if the activity is resumed, listeners also get RECORD_STOPPED before
     * the error is reported.
     */
    public final void handleRecordingError(int status) {
        Log.e(TAG, "onRecordingFailed : " + status);
        Log.e(TAG, "handleRecordingError : " + status);
        releaseMediaRecorder();

        if (status != -13) {
            if (((BelteTraActivity) this.host).resumed) {
                this.controller.errorNotifier.reportError(-11);
            }
        } else {
            deleteTempFile();
            this.lastReportedTime = 0;
            this.durationProgress = 0;
            this.accumulatedTime = 0;
            if (((BelteTraActivity) this.host).resumed) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((RecordingController) it.next()).notifyEvent(RecordingEvent.RECORD_STOPPED);
                }
                this.controller.errorNotifier.reportError(-11);
            }
        }
    }

    /**
     * Ends the current segment: releases the recorder, registers the file written so far, then
     * refreshes the size cap and creates the next output path. registerVideo runs before
     * createOutputFile, so it still sees the previous outputPath.
     */
    public final void restartRecording() {
        Log.d(TAG, "onRecordingRestarting");
        releaseMediaRecorder();
        registerVideo();
        this.maxFileSize = StorageUtil.getAvailableStorage();
        if (maxFileSize > 0xFFFFFFFFL) {
            maxFileSize = 0xFFFFFFFFL;
        }
        this.outputPath = createOutputFile();
    }

    /**
     * Plays the stop sound and gives up audio focus, then registers or discards the file according
     * to discardOnStop. After that the state returns to 1, event 4 is posted to the UI thread, the
     * counters are zeroed and the recording-off status is sent.
     */
    public final void onRecordingStopped() {
        Log.d(TAG, "onRecordingStopped");
        ((BelteTraActivity) this.host).soundManager.playSound(PenEffect.RECORDING_STOP);
        ((BelteTraActivity) this.host).soundManager.abandonAudioFocus();

        if (!this.discardOnStop) {
            registerVideo();
        } else {
            deleteTempFile();
            this.discardOnStop = false;
        }

        changeState(1);
        controller.postToUiThread(new RecordEventRunnable(this, 4));
        this.lastReportedTime = 0;
        this.durationProgress = 0;
        this.accumulatedTime = 0;
        notifyRecordingStatus(false);
    }

    /**
     * A listener that is already present is not added twice, so it gets one call per notification.
     */
    public final void addListener(RecordingController listener) {
        Log.v(TAG, "register : " + listener);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Finalises the media rows for outputPath: clears is_pending and sets date taken, name, type,
     * title, and the duration and orientation read from the descriptor. outputDescriptor must
     * still be open here, since metadata is read from it and it is closed at the end.
     */
    public final void registerVideo() {
        Log.v(TAG, "registerVideo");

        this.pendingUris.dataPath = this.outputPath;
        LastContentData uris = this.pendingUris;
        ContentHolder uriHolder = uris.uriHolder;
        DrawingHost activity = this.host;
        Log.i(TAG, "updateToDB start");
        // For a path ending in /name.mp4, the display name is name.mp4, and the title is that name
        // with its extension stripped by SystemUtil.
        String subtitle = this.outputPath.substring(this.outputPath.lastIndexOf("/") + 1);
        String title = SystemUtil.stripExtension(subtitle);
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("is_pending", 0);
        contentvalues.put("datetaken", Long.valueOf(new GregorianCalendar().getTimeInMillis()));
        contentvalues.put("_display_name", subtitle);
        contentvalues.put("mime_type", this.mimeType);
        contentvalues.put("title", title);

        ContentValues contentvalues2;
        // Keys 9 and 24 are MediaMetadataRetriever's duration and video rotation. When reading
        // fails, the duration falls back to durationProgress and no orientation is stored.
        try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
            mmr.setDataSource(outputDescriptor.getFileDescriptor());
            contentvalues.put("duration", mmr.extractMetadata(9));
            contentvalues.put("orientation", mmr.extractMetadata(24));
            contentvalues2 = new ContentValues(contentvalues);
        } catch (RuntimeException | IOException runtime) {
            Log.e(TAG, "setDataSource failed");
            contentvalues.put("duration", Long.valueOf(this.durationProgress));
            contentvalues2 = new ContentValues(contentvalues);
        }

        // contentvalues2 was copied before this point, so only the update of uris.getUri() carries
        // relative_path.
        contentvalues.remove("_data");
        contentvalues.put("relative_path", "DCIM/AR Doodle");
        try {
            ContentResolver contentResolver = ((BelteTraActivity) activity).getApplicationContext().getContentResolver();
            contentResolver.update(uris.getUri(), contentvalues, null, null);
            Bundle bundle = new Bundle();
            // The match-pending query argument lets the update reach the first row, which is still
            // pending.
            bundle.putInt("android:query-arg-match-pending", 1);
            ContentResolver contentResolver2 = ((BelteTraActivity) activity).getApplicationContext().getContentResolver();
            contentResolver2.update((Uri) uriHolder.value, contentvalues2, bundle);
        } catch (SQLiteFullException e2) {
            Log.e(TAG, "Not enough space in database");
            Toast.makeText(((BelteTraActivity) activity).getApplicationContext(), R.string.low_database_storage_view_text, 0).show();
        } catch (UnsupportedOperationException | IllegalStateException | SecurityException ignored) {
            Log.e(TAG, "update failed");
        } catch (IllegalArgumentException illegal) {
            Log.e(TAG, "ContentResolver update failed");
        }

        // These assignments run even when the updates above failed, so the model always gets the
        // current pair.
        CommonEngine model = this.controller;
        LastContentData lastContentData2 = model.lastContentData;
        Uri uri3 = (Uri) uriHolder.value;
        // The URI pair and data path are handed to the model's lastContentData: value is the first
        // row, extra is the row from uris.getUri().
        lastContentData2.uriHolder.value = uri3;
        Uri uri4 = uris.getUri();
        lastContentData2.uriHolder.extra = uri4;
        lastContentData2.setData(null, uris.dataPath);

        Log.i(TAG, "updateToDB end");
        // The file under videoPath is deleted after the rows are updated.
        deleteTempFile();

        Log.d(TAG, "updateVideoThumbnail, width = " + this.recorderProfile.videoWidth + ", height = " + this.recorderProfile.videoHeight);
        String path = this.outputPath;
        int videoWidth = this.recorderProfile.videoWidth;
        int videoHeight = this.recorderProfile.videoHeight;
        // The thumbnail is decoded from outputPath at the profile's size. It is submitted only
        // when a bitmap comes back and the processor's executor exists.
        Bitmap bitmap = ImageUtils2.getVideoThumbnail(videoWidth, videoHeight, path);
        if (bitmap != null) {
            EngineRef thumbnailProcessor = model.thumbnailProcessor;
            AbstractExecutorService executor = (ThreadPoolExecutor) thumbnailProcessor.host;
            if (executor == null) {
                Log.e("ARCommonEngine", "ThumbnailProcessor.process : cannot execute.");
            } else {
                executor.submit(new ForwardingTask(0, 0, thumbnailProcessor, bitmap));
            }
        } else {
            Log.w(TAG, "video thumbnail is not updated because bitmap is null");
        }
        try {
            if (outputDescriptor != null) {
                outputDescriptor.close();
            }
        } catch (IOException ignored) {
        }
        this.outputDescriptor = null;
        // Event 3 is posted to the UI thread after the descriptor is closed and cleared.
        model.postToUiThread(new RecordEventRunnable(this, 3));
    }

    @Override
    public final void onError(MediaRecorder mediaRecorder, int status, int extra) {
        // Only status 1 is handled, and it is ignored while the state is 6. Otherwise error -11 is
        // reported to the camera, and extra -1007 also marks the file to be discarded when the
        // recording stops.
        if (status == 1) {
            if (this.state == 6) {
                Log.w(TAG, "onError - MEDIA_RECORDER_ERROR_UNKNOWN ignored : cancel recording is in progress.");
                return;
            }
            Log.e(TAG, "onError - MEDIA_RECORDER_ERROR_UNKNOWN : " + extra);
            this.controller.reportCameraError(-11);
            if (extra == -1007) {
                this.discardOnStop = true;
            }
        }
    }

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int what, int value) {
        // For 800 (max duration) and 801 (max file size), nothing happens in states 5, 6 and 7.
        // Max duration gives each listener the final elapsed time and asks it to stop. Max file
        // size calls finish on each listener.
        switch (what) {
            case 800:
                Log.i(TAG, "onInfo - MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                if (this.state != 5 && this.state != 6 && this.state != 7) {
                    Iterator it = this.listeners.iterator();
                    while (it.hasNext()) {
                        RecordingController listener = (RecordingController) it.next();
                        listener.setElapsedTime(this.accumulatedTime + this.durationProgress);
                        listener.stopActiveRecording();
                    }
                    return;
                } else {
                    Log.w(TAG, "onInfo - returned so recording is stopping or restarting.");
                    return;
                }
            case 801:
                Log.i(TAG, "onInfo - MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
                if (this.state != 5 && this.state != 6 && this.state != 7) {
                    Iterator it2 = this.listeners.iterator();
                    while (it2.hasNext()) {
                        ((RecordingController) it2.next()).finish();
                    }
                    return;
                } else {
                    Log.w(TAG, "onInfo - returned so recording is stopping or restarting.");
                    return;
                }
            case 901:
                // durationProgress is updated for every 901 event. A value of 0 in state 2 or 7
                // starts a segment: state 3, the inactivity timer stops, listeners get the elapsed
                // time, and updateProgress starts its 100 ms chain.
                this.durationProgress = (long) value;
                Log.i(TAG, "onInfo - MEDIA_RECORDER_INFO_DURATION_PROGRESS " + value);
                if (value == 0) {
                    if (this.state == 2 || this.state == 7) {
                        changeState(3);
                        ((BelteTraActivity) this.host).stopInactivityTimer();
                        Iterator it5 = this.listeners.iterator();
                        while (it5.hasNext()) {
                            ((RecordingController) it5.next()).setElapsedTime(this.accumulatedTime + this.durationProgress);
                        }
                        updateProgress();
                    }
                }
                return;
            case 905:
                Log.i(TAG, "onInfo - SEM_MEDIA_RECORDER_TRACK_INFO_STARTED " + value);
                // Value 0 marks the video track and 1 the audio track; other values change no
                // flag.
                if (value == 0) {
                    this.videoTrackStarted = true;
                } else if (value == 1) {
                    this.audioTrackStarted = true;
                }
                // When the audio track has started and either audioEnabled is true or the video
                // track has started, pause is called on every listener; a later 905 event calls it
                // again.
                if (this.audioTrackStarted && (this.recorderProfile.audioEnabled || this.videoTrackStarted)) {
                    Iterator it3 = this.listeners.iterator();
                    while (it3.hasNext()) {
                        ((RecordingController) it3.next()).pause();
                    }
                }
                return;
            default:
                return;
        }
    }

    public final void releaseMediaRecorder() {
        Log.d(TAG, "releaseMediaRecorder");
        // The recording surface is detached from the AR processor before the recorder goes.
        if (this.controller.arProcessor.isVizArActivated()) {
            this.controller.arProcessor.setRecordingSurface(null);
        }
        // reset and release run under lock, and the field becomes null there, so a second call
        // finds null and skips them.
        synchronized (lock) {
            if (this.mediaRecorder != null) {
                this.mediaRecorder.reset();
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }
        }
        // The track flags are cleared outside the lock, so a new recorder must report its tracks
        // again before shouldNotifyRecording can be true.
        this.audioTrackStarted = false;
        this.videoTrackStarted = false;
    }

    /**
     * Acts only on fold or flip devices. It writes -1 to the cached preview ratio of the facing
     * that the recording used. When the activity is resumed, the current facing differs and the
     * back and front ratios differ, it takes a preview snapshot and reconnects.
     */
    public final void resetPreviewRatioForSwitchFacing() {
        if (!FeatureFlags.isFoldOrFlipDevice) {
            return;
        }
        Log.d(TAG, "resetOverriddenPreviewRatioForSwitchFacing");
        if (this.recordingFacing == 0) {
            CameraSettings settings = this.settings;
            ((CameraSettings) settings).cachedValues.put(SettingKey.BACK_PREVIEW_RATIO, -1);
        } else {
            CameraSettings settings2 = this.settings;
            ((CameraSettings) settings2).cachedValues.put(SettingKey.FRONT_PREVIEW_RATIO, -1);
        }

        BelteTraActivity activity = (BelteTraActivity) this.host;
        if (activity.resumed) {
            int facing = this.recordingFacing;
            CameraSettings settings3 = this.settings;
            if (facing != ((CameraSettings) settings3).cameraFacing) {
                if (((CameraSettings) settings3).getBackPreviewRatio()
                        != ((CameraSettings) settings3).getFrontPreviewRatio()) {
                    activity.takePreviewSnapshot(3);
                    controller.reconnectMaker();
                }
            }
        }
    }

    public final void stopVideoRecording() {
        Log.d(TAG, "stopVideoRecording");
        // State 5 is set before the requests are queued, so limit events from onInfo are ignored
        // from here on; stop is queued ahead of release.
        changeState(5);
        this.controller.cameraRequests.enqueue(RequestType.STOP_VIDEO_RECORDING);
        this.controller.cameraRequests.enqueue(RequestType.RELEASE_MEDIA_RECORDER);
        // The activity's usage counters are logged as events here and reset at the end of this
        // method.
        ViewAlphaUtils.logEventWithValue("0107", String.valueOf(((BelteTraActivity) this.host).displayMonitor.selectedIndex));
        ViewAlphaUtils.logEventWithValue("0106", String.valueOf(((BelteTraActivity) this.host).displayMonitor.undoCount != 0 ? 2 : 1));
        ViewAlphaUtils.logEventWithValue("0110", String.valueOf(((BelteTraActivity) this.host).displayMonitor.undoCount));
        ViewAlphaUtils.logEventWithValue("0401", String.valueOf(((BelteTraActivity) this.host).displayMonitor.shapeCount));
        ViewAlphaUtils.logEventWithValue("0404", String.valueOf(((BelteTraActivity) this.host).displayMonitor.stickerCount));
        ViewAlphaUtils.logEventWithValue("0403", String.valueOf(((BelteTraActivity) this.host).displayMonitor.colorCount));
        int toolBits = ((BelteTraActivity) this.host).displayMonitor.toolBits;
        StringBuilder booleanList = new StringBuilder();
        // Example: toolBits 5, binary 101, gives "1,0,1,0,0"; only the lowest five bits are
        // logged.
        booleanList.append((toolBits & 1) >> 0);
        for (int i = 1; i < 5; i++) {
            booleanList.append(",");
            booleanList.append((toolBits & (1 << i)) >> i);
        }
        ViewAlphaUtils.logEventWithValue("0405", booleanList.toString());
        StringBuilder spinnerValue = new StringBuilder();
        boolean[] flags = ((BelteTraActivity) this.host).displayMonitor.flags;
        // Each flag is written as 1 or 0, separated by commas; flags[0] is read without a check,
        // so the array must not be empty.
        spinnerValue.append(flags[0] ? 1 : 0);
        for (int i = 1; i < flags.length; i++) {
            spinnerValue.append(",");
            spinnerValue.append(flags[i] ? 1 : 0);
        }
        ViewAlphaUtils.logEventWithValue("0406", spinnerValue.toString());
        ((BelteTraActivity) this.host).displayMonitor.stickerCount = 0;
        ((BelteTraActivity) this.host).displayMonitor.shapeCount = 0;
        ((BelteTraActivity) this.host).displayMonitor.toolBits = 0;
        ((BelteTraActivity) this.host).displayMonitor.colorCount = 0;
        ((BelteTraActivity) this.host).displayMonitor.selectedIndex = 1;
        ((BelteTraActivity) this.host).displayMonitor.undoCount = 0;
        // After logging, the counters are back at 0, selectedIndex at 1, the flags at false and
        // minValues at Integer.MAX_VALUE.
        Arrays.fill(((BelteTraActivity) this.host).displayMonitor.flags, false);
        Arrays.fill(((BelteTraActivity) this.host).displayMonitor.minValues, Integer.MAX_VALUE);
    }

    /**
     * addCallback and addRecordingListener both delegate to addListener, and so share its
     * duplicate check.
     */
    public final void addCallback(RecordingController listener) {
        addListener(listener);
    }

    public final void addRecordingListener(RecordingController listener) {
        addListener(listener);
    }

    /**
     * removeCallback and removeRecordingListener both delegate to removeListener.
     */
    public final void removeCallback(RecordingController listener) {
        removeListener(listener);
    }

    public final void removeRecordingListener(RecordingController listener) {
        removeListener(listener);
    }

    /**
     * Delegates to releaseMediaRecorder, which also detaches the recording surface.
     */
    public final void releaseRecorder() {
        releaseMediaRecorder();
    }

    /**
     * Stops a recording that is still running (progress, paused or facing switch) when the engine
     * stops.
     */
    public final void stopRecording() {
        // In any other state, nothing is queued and the state stays unchanged.
        if (this.state == 3 || this.state == 4 || this.state == 8) {
            stopVideoRecording();
        }
    }

    /**
     * Removing a listener that is absent changes nothing; the log shows the state at the time of
     * removal.
     */
    public final void removeListener(RecordingController recordingController) {
        Log.v(TAG, "unregister in " + CaptureStrings.recordingStateToString(this.state) + " state");
        this.listeners.remove(recordingController);
    }
}
