/*
 * Builds, reads, updates and deletes media-provider rows for captured images, and bridges capture
 * metadata and result files into ContentValues. createContentValues and createContentValuesFromUri
 * both start from setContentFileValues and then layer capture or queried column data on top.
 * addContentValuesForUpdate picks the sef_file_type, and updateSecMpAndScanFile merges result-file
 * EXIF data before calling updateToSecMpDB and the media scanner. Each method is static and shares
 * only the constants. Most provider errors are caught, logged and turned into null, false or a
 * partly filled result rather than thrown.
 */
package com.samsung.android.camera.core2.processor;

import app.beltetra.AppUtils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.processor.util.DBLog;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ExifUtils;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import androidx.exifinterface.media.ExifInterface;

/**
 * Stateless collection of static helpers; callers pass a Context for every provider access, so the
 * class holds no resolver or cache of its own.
 */
public class PostProcessDBHelper {
    private static final CLog.Tag TAG = new CLog.Tag(PostProcessDBHelper.class.getSimpleName());
    /**
     * Threshold for checkIsTrashedInSecMpUri: a query taking this long or longer logs a warning.
     */
    private static final long DB_OPERATION_TIME_MILLIS = 30L;
    /**
     * Threshold for insertToDB: an insert taking this long or longer adds the elapsed time to the
     * end log line.
     */
    private static final long INSERT_TO_DB_TIME_MILLIS = 500L;
    /**
     * Allowed values for the bokeh sef type read from the ExtraBundle in
     * addContentValuesForUpdate; a value outside this set is never written. The field is public,
     * static and not final, so the reference can be replaced from outside this class.
     */
    public static Set<Integer> DB_SEF_TYPE_SET_FOR_BOKEH = Set.of(
            2736,
            2752,
            2768,
            2784,
            3024,
            2880,
            3008,
            3216,
            3232);


    /**
     * Written by addContentValuesForUpdate whenever no other sef type survives its selection.
     */
    public static final int DEFAULT_SEF_FILE_TYPE = 0;
    /**
     * Marks a row as still holding a draft: setContentFileValues writes it for sequenced files,
     * and addContentValuesForUpdate replaces it with the default.
     */
    public static final int PPP_SEF_FILE_TYPE = 2928;

    public static final String MEDIA_COLUMN_LATITUDE = "latitude";
    public static final String MEDIA_COLUMN_LONGITUDE = "longitude";

    public static final String[] RECOVERY_PROJECTION_COLUMNS = new String[]{
            "datetaken", "date_modified",
            "mime_type", "width", "height", "orientation",
            "is_favorite"
    };

    public static final Uri SEC_MEDIA_PROVIDER_URI = Uri.parse("content://secmedia/media");

    /**
     * Values for a new row built from capture data. The _size written by setContentFileValues is
     * the draft's length, but the final put replaces it with totalBytes, so totalBytes wins.
     */
    public static ContentValues createContentValues(Context context, File draft, ImageInfo imageInfo, ExtraBundle extraBundle, File outputPath, boolean isDraft, int totalBytes) {
        // Refreshes the SD card volume info before any values are built.
        SDCardStorageVolManager.getInstance().refreshSDCardStorageVolumeInfo(context);
        ContentValues contentValues = new ContentValues();

        setContentFileValues(contentValues, draft, outputPath, isDraft);

        // When the bundle has no booting time, map yields empty and the fallback estimates boot
        // wall time as now minus elapsed realtime. orElse evaluates that fallback even when the
        // bundle has a value.
        Long bootingTime = Optional.of(extraBundle)
                .map(PostProcessDBHelper::getBootingTime)
                .orElse(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        // The timestamp is divided by 1,000,000, treating it as nanoseconds, and the result is
        // added to the boot time in milliseconds. For example, a boot time of 1,000,000 ms and a
        // timestamp of 5,000,000,000 give 1,005,000.
        contentValues.put("datetaken", bootingTime + imageInfo.getTimestamp() / 1000000L);
        contentValues.put("mime_type", imageInfo.getFormat().getMimeType());
        Size size = imageInfo.getSize();
        // A missing size leaves width and height out of the values entirely rather than writing
        // nulls.
        if (size != null) {
            contentValues.put("width", size.getWidth());
            contentValues.put("height", size.getHeight());
        }

        Integer mediaOrientation = SemCaptureResult.get(imageInfo.getCaptureMetadata(), CaptureResult.JPEG_ORIENTATION);
        contentValues.put("orientation", mediaOrientation);
        // The EXIF orientation tag is derived from the same JPEG orientation value, so both
        // columns stay consistent.
        contentValues.put("orientation_tag", ExifUtils.getOrientationTag(mediaOrientation));
        contentValues.put("media_type", 1);

        Location mediaLocation = SemCaptureResult.get(imageInfo.getCaptureMetadata(), CaptureResult.JPEG_GPS_LOCATION);
        // Latitude and longitude are written only when the capture carried a GPS location.
        if (mediaLocation != null) {
            contentValues.put(MEDIA_COLUMN_LATITUDE, mediaLocation.getLatitude());
            contentValues.put(MEDIA_COLUMN_LONGITUDE, mediaLocation.getLongitude());
        }

        contentValues.put("_size", totalBytes);
        return contentValues;
    }

    /**
     * Values for a row copied from an existing item. File columns come from the draft, with draft
     * used as both name source and path and no sequencing, and the queried columns are layered on
     * top. A failed query still returns the file columns.
     */
    public static ContentValues createContentValuesFromUri(Context context, File draft, Uri fileUri, String[] columns) {
        SDCardStorageVolManager.getInstance().refreshSDCardStorageVolumeInfo(context);
        ContentValues contentValues = new ContentValues();
        setContentFileValues(contentValues, draft, draft, false);
        // try-with-resources closes the cursor; only the first row is copied.
        try (Cursor cursor = context.getContentResolver().query(fileUri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                putAllCursorDataToContentValues(cursor, contentValues);
            else
                PLog.e(TAG, "createContentValuesFromSecMP is failed : cursor from query on %s is null or empty", fileUri);
        } catch (Exception e) {
            AppUtils.logErrorWithException("createContentValuesFromSecMP is failed : ", e, TAG);
        }
        return contentValues;
    }

    /**
     * Copies each column of the cursor's current row, so the caller must already have moved onto a
     * row. A NULL column is skipped rather than written as null, so an earlier value under the
     * same key survives. If an exception occurs partway, the columns copied before it stay in
     * contentValues.
     */
    public static void putAllCursorDataToContentValues(Cursor cursor, ContentValues contentValues) {
        if (!cursor.isClosed() && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            try {
                // Used only to build one log line listing every column with its type and value.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String columnName = cursor.getColumnName(i);
                    int columnType = cursor.getType(i);
                    stringBuilder.append(columnName);
                    switch (columnType) {
                        case Cursor.FIELD_TYPE_STRING: {
                            contentValues.put(columnName, cursor.getString(i));
                            stringBuilder.append("(string type) ").append(cursor.getString(i));
                            break;
                        }
                        case Cursor.FIELD_TYPE_INTEGER: {
                            // Integer columns are read with getLong and stored as Long.
                            contentValues.put(columnName, cursor.getLong(i));
                            stringBuilder.append("(int type) ").append(cursor.getLong(i));
                            break;
                        }
                        case Cursor.FIELD_TYPE_FLOAT: {
                            contentValues.put(columnName, cursor.getDouble(i));
                            stringBuilder.append("(float type) ").append(cursor.getDouble(i));
                            break;
                        }
                        case Cursor.FIELD_TYPE_BLOB: {
                            contentValues.put(columnName, cursor.getBlob(i));
                            // Blob bytes are stored, but only a placeholder is logged.
                            stringBuilder.append("(blob type) ").append("blob_data");
                            break;
                        }
                        case Cursor.FIELD_TYPE_NULL: {
                            stringBuilder.append("(null type) ").append("null");
                            break;
                        }
                        default: {
                            stringBuilder.append("unknown_data");
                        }
                    }
                    stringBuilder.append(", ");
                }
                PLog.i(TAG, "putAllCursorDataToContentValues : %s", stringBuilder.toString());
            } catch (Exception e) {
                AppUtils.logErrorWithException("putAllCursorDataToContentValues is failed : ", e, TAG);
            }
        } else {
            PLog.e(TAG, "putAllCursorDataToContentValues is failed : cursor points invalid row");
        }
    }

    /**
     * Reads one column of the first row and casts it to clazz. Integer columns come back as
     * Integer through getInt and real columns as Double, so asking for Long on an integer column
     * fails the cast. That failure is caught and logged, and null is returned. NULL columns, empty
     * results and errors also give null.
     */
    public static <T> T getSingleColumnDataFromUri(Context context, Uri fileUri, String columns, Class<T> clazz) {
        T result = null;
        try (Cursor cursor = context.getContentResolver().query(fileUri, new String[]{columns}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                switch (cursor.getType(0)) {
                    case Cursor.FIELD_TYPE_STRING: {
                        result = clazz.cast(cursor.getString(0));
                        break;
                    }
                    case Cursor.FIELD_TYPE_INTEGER: {
                        result = clazz.cast(cursor.getInt(0));
                        break;
                    }
                    case Cursor.FIELD_TYPE_FLOAT: {
                        result = clazz.cast(cursor.getDouble(0));
                        break;
                    }
                    case Cursor.FIELD_TYPE_BLOB: {
                        result = clazz.cast(cursor.getBlob(0));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logErrorWithException("getSingleColumnData is failed : ", e, TAG);
        }
        return result;
    }

    /**
     * Returns 0 when the query yields no rows. Unlike most helpers here, exceptions from the query
     * are not caught.
     */
    public static int getIsFavoriteFromDB(Context context, Uri itemUri) {
        int isFavorite = 0;

        String[] projection = new String[]{"is_favorite"};

        try (Cursor cursor = context.getContentResolver().query(itemUri, projection,
                null, null, null)) {

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The column is looked up by the MediaStore favourite constant, matching the
                // single column requested in the projection.
                isFavorite = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.IS_FAVORITE));
            }
        }
        return isFavorite;
    }

    /**
     * Builds an image content URI on the SD card volume, using its filesystem UUID, or on the
     * primary external volume.
     */
    public static Uri getMediaMpUriFromId(long id, boolean isSdCard) {
        return MediaStore.Images.Media.getContentUri(isSdCard ? SDCardStorageVolManager.getInstance()
                .getSdCardStorageVolumeFsUuid() : MediaStore.VOLUME_EXTERNAL_PRIMARY, id);
    }

    /**
     * _data always receives the output path. For sequenced files, the draft path and the PPP sef
     * type are also written, marking the row as pending.
     */
    public static void setContentFileValues(ContentValues contentValues, File draft, File outputPath, boolean isSequenced) {
        contentValues.put("_display_name", draft.getName());
        contentValues.put("_size", draft.length());
        contentValues.put("_data", outputPath.toPath().toString());
        if (isSequenced) {
            contentValues.put("_data_draft", draft.toPath().toString());
            contentValues.put("sef_file_type", PPP_SEF_FILE_TYPE);
        }
    }

    /**
     * Picks sef_file_type for an update. When a dual-bokeh hint or the extra info calls for bokeh,
     * the bundle's bokeh sef type is written if it is in DB_SEF_TYPE_SET_FOR_BOKEH. Otherwise,
     * with motion photo off and shooting mode 2, it writes 2320 and returns true. In every other
     * path it returns false after replacing a null or PPP type with the default. For example,
     * values holding 2928 with no bokeh and another mode end as 0.
     */
    public static boolean addContentValuesForUpdate(int cameraId, ContentValues values, ImageInfo imageInfo, ExtraBundle extraBundle) {
        Optional<Boolean> dynamicShotExtraInfo = Optional.ofNullable(SemCaptureResult.get(imageInfo.getCaptureMetadata(), SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).
                map(PostProcessDBHelper::needsDsBokeh);
        Optional<Boolean> dynamicShotHint = Optional.of(DynamicShotUtils.getDsMode(SemCaptureResult.get(imageInfo.getCaptureMetadata(), SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)))
                .map(DynamicShotUtils::isDualBokehDsMode);

        // Non-short-circuit |, though both Optionals are already computed above.
        if (dynamicShotHint.get() | dynamicShotExtraInfo.orElse(false)) {
            // stream on an Optional gives zero or one element, so at most one type is written; a
            // type outside the set leaves the current value in place.
            Optional.ofNullable(extraBundle.get(ExtraBundle.BOKEH_INFO_SEF_TYPE)).stream().filter(DB_SEF_TYPE_SET_FOR_BOKEH::contains).findFirst().ifPresent(sefType -> {
                putSefFileType(values, sefType);
            });
        } else {
            if (!MotionPhotoManager.getInstance().isMotionPhotoEnabled(cameraId) && Objects.equals(SemCaptureResult.get(imageInfo.getCaptureMetadata(), SemCaptureResult.CONTROL_SHOOTING_MODE), 2)) {
                values.put("sef_file_type", 2320);
                return true;
            }
        }
        Integer sefType = values.getAsInteger("sef_file_type");
        if (sefType == null || Objects.equals(sefType, PPP_SEF_FILE_TYPE)) {
            values.put("sef_file_type", DEFAULT_SEF_FILE_TYPE);
        }

        return false;
    }

    /**
     * May return null, which makes the Optional in createContentValues empty.
     */
    private static Long getBootingTime(ExtraBundle extraBundle) {
        return extraBundle.get(ExtraBundle.INFO_BOOTING_TIME);
    }

    /**
     * Updates one row, including trashed rows through QUERY_ARG_MATCH_TRASHED. Returns true only
     * when at least one row changed; an exception leaves ret at 0, so it returns false.
     */
    public static boolean updateToSecMpDB(Context context, Uri secMpUri, ContentValues contentValues) {
        DBLog.i(TAG, DBLog.QueryType.UPDATE, secMpUri, " Start: " + System.currentTimeMillis());
        int ret = 0;
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE);
            ret = context.getContentResolver().update(secMpUri, contentValues, bundle);
            if (ret < 1) {
                PLog.e(TAG, "updateToSecMpDB is failed : can't update DB, uri %s, ret %d", secMpUri, ret);
            }
        } catch (Exception e) {
            AppUtils.logErrorWithException("updateToSecMpDB is failed : ", e, TAG);
        }
        // The end log includes the sef type actually sent, which helps trace
        // addContentValuesForUpdate's choice.
        DBLog.i(TAG, DBLog.QueryType.UPDATE, secMpUri, " End: " + System.currentTimeMillis() + " SEF: " + contentValues.getAsInteger("sef_file_type") + " Count: " + ret);
        return ret > 0;
    }

    private static void putSefFileType(ContentValues contentValues, Integer fileType) {
        contentValues.put("sef_file_type", fileType);
    }

    private static void logScanResult(String path, Uri uri) {
        PLog.i(TAG, path + " - " + uri + " was scanned successfully.");
    }

    /**
     * Suppression is needed because this uses ExifInterface.getDateTime, a restricted API.
     */
    @SuppressLint("RestrictedApi")
    public static void putResultFileDataToContentValues(Path resultPath, ContentValues contentValues) {
        try {
            ExifInterface ei = new ExifInterface(resultPath.toFile());
            long extraInfoDateTaken = ExifUtils.parseOptionalDateTaken(resultPath.toFile());
            long dateTaken = extraInfoDateTaken > 0 ? extraInfoDateTaken : Optional.ofNullable(ei.getDateTime()).orElse(0L);
            contentValues.put("datetaken", dateTaken);
            contentValues.put("datetime", dateTaken);
            float[] latLong = new float[2];
            if (ei.getLatLong(latLong)) {
                contentValues.put(MEDIA_COLUMN_LATITUDE, (double) latLong[0]);
                contentValues.put(MEDIA_COLUMN_LONGITUDE, (double) latLong[1]);
            } else {
                contentValues.putNull(MEDIA_COLUMN_LATITUDE);
                contentValues.putNull(MEDIA_COLUMN_LONGITUDE);
            }
        } catch (IOException e) {
            PLog.e(TAG, "ExifInterface is failed" + " - " + e.getMessage());
        }
        // lastModified is in milliseconds, so dividing by 1000 stores seconds.
        contentValues.put("date_modified", resultPath.toFile().lastModified() / 1000);
        contentValues.put("_size", resultPath.toFile().length());
        PLog.i(TAG, "putResultFileDataToContentValues {" + contentValues.get("datetaken") + ", "
                + contentValues.get("datetime") + ", "
                + contentValues.get("date_modified") + ", "
                + contentValues.get("_size") + ", "
                + contentValues.get("sef_file_type") + "}");
    }

    /**
     * Returns true only when at least one row was deleted; exceptions are logged and give false.
     */
    public static boolean deleteToDB(Context context, Uri uri) {
        DBLog.i(TAG, DBLog.QueryType.DELETE, uri, " Start: " + System.currentTimeMillis());
        int ret = 0;
        try {
            ret = context.getContentResolver().delete(uri, null, null);
            if (ret < 1) {
                PLog.e(TAG, "deleteToDB is failed : can't delete DB, uri %s, ret %d", uri, ret);
            }
        } catch (Exception e) {
            AppUtils.logErrorWithException("deleteToDB is failed : ", e, TAG);
        }
        DBLog.i(TAG, DBLog.QueryType.DELETE, uri, " End: " + System.currentTimeMillis() + " Count: " + ret);
        return ret > 0;
    }

    /**
     * True when the row's _data path begins with "/data/sec". A path shorter than nine characters
     * or a null value throws inside the try and ends as false, as does a failed query.
     */
    public static boolean isLegacyDatabase(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{"_data"}, null, null, null)) {
            return (cursor != null && cursor.moveToFirst() && "/data/sec".equals(cursor.getString(0).substring(0, 9)));
        } catch (Exception e) {
            PLog.i(TAG, "isLegacyDatabase : getting data column is failed : " + e);
        }
        return false;
    }

    /**
     * Returns the new row's URI, or null when the provider returns null or throws; the elapsed
     * time is logged either way.
     */
    public static Uri insertToDB(Context context, Uri uri, ContentValues contentValues) {
        long insertToDbStartTimeMillis = System.currentTimeMillis();
        DBLog.i(TAG, DBLog.QueryType.INSERT, uri, " Start: " + insertToDbStartTimeMillis);
        Uri insertedUri = null;
        try {
            insertedUri = context.getContentResolver().insert(uri, contentValues);
            if (insertedUri == null) {
                PLog.i(TAG, "insertToDB is failed : result uri is null");
            }
        } catch (Exception e) {
            AppUtils.logErrorWithException("insertToDB is failed : ", e, TAG);
        }

        long insertToDbTimeMillis = System.currentTimeMillis() - insertToDbStartTimeMillis;
        if (insertToDbTimeMillis >= INSERT_TO_DB_TIME_MILLIS) {
            DBLog.i(TAG, DBLog.QueryType.INSERT, insertedUri, " End: " + System.currentTimeMillis() + ", time over 500ms : " + insertToDbTimeMillis + "ms");
        } else
            DBLog.i(TAG, DBLog.QueryType.INSERT, insertedUri, " End: " + System.currentTimeMillis());

        return insertedUri;
    }

    /**
     * Finalizes a processed item in a fixed order. It clears the draft path and sets
     * sef_file_types; on a legacy row it drops _data and sets media_type to 0. It then adds
     * result-file metadata, updates the row, and scans the file. The scan runs even when the
     * update fails.
     */
    public static void updateSecMpAndScanFile(Context context, Uri sefUri, File outputPath, String sef, ContentValues contentValues) {
        contentValues.putNull("_data_draft");
        contentValues.put("sef_file_types", sef);
        if (isLegacyDatabase(context, sefUri)) {
            PLog.i(TAG, "updateSecMp : legacy DB");
            contentValues.remove("_data");
            contentValues.put("media_type", 0);
        }
        // add metadata
        putResultFileDataToContentValues(outputPath.toPath(), contentValues);
        // update DB
        updateToSecMpDB(context, sefUri, contentValues);
        // scan file
        MediaScannerConnection.scanFile(context, new String[]{outputPath.toString()}, null, PostProcessDBHelper::logScanResult);
    }

    /**
     * True only when the row is trashed in this provider and the media trash no longer holds the
     * same id. A null URI, an untrashed row or an error in the trash check all give false.
     */
    public static boolean isDeletedCompletely(Context context, Uri secMpUri) {
        if (secMpUri == null) {
            PLog.v(TAG, "isDeletedCompletely - getSecMpUriFromSequenceId is failed");
            return false;
        }

        // The last path segment is used as the id for both the log lines and the external trash
        // lookup.
        String mediaId = secMpUri.getLastPathSegment();

        if (!checkIsTrashedInSecMpUri(context, secMpUri)) {
            PLog.v(TAG, "isDeletedCompletely - is not trashed in SecMp(" + mediaId + ")");
            return false;
        }
        try {
            boolean isInMediaTrash = ExternalProviderHelper.isInTrash(context, mediaId);
            PLog.i(TAG, "isDeletedCompletely - (" + mediaId + ") is deleted completely = " + !isInMediaTrash);
            return !isInMediaTrash;
        } catch (Exception e) {
            AppUtils.logErrorWithException("isDeletedCompletely - isInTrash is failed : ", e, TAG);
            return false;
        }
    }

    /**
     * Queries the URI with trashed rows included but filtered to is_trashed = 1. A result of
     * exactly one row counts as trashed. Query exceptions propagate to the caller; the finally
     * block still logs a slow query.
     */
    public static boolean checkIsTrashedInSecMpUri(Context context, Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putInt(
                MediaStore.QUERY_ARG_MATCH_TRASHED,
                MediaStore.MATCH_INCLUDE);
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "is_trashed" + "= ?");
        bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{"1"});

        Instant startTime = Instant.now();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"is_trashed"}, bundle, null)) {
            if (cursor != null && cursor.getCount() == 1) {
                return true;
            }
            return false;
        } finally {
            long timeMillis = Duration.between(startTime, Instant.now()).toMillis();
            if (timeMillis >= DB_OPERATION_TIME_MILLIS) {
                CLog.w(TAG, "isTrashed : time over 30ms " + " : " + timeMillis + "ms");
            }
        }
    }

    /**
     * True when the dynamic-shot extra info needs either single or dual bokeh.
     */
    private static Boolean needsDsBokeh(Integer bokehInfo) {
        return DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(bokehInfo) || DynamicShotUtils.getDsExtraInfoNeedDualBokeh(bokehInfo);
    }
}
