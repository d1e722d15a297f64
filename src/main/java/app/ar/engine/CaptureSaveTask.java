/*
 * Saves one AR capture as a JPEG and registers it with the media store in two rows. run() first
 * picks a free file name in the target directory and inserts a pending row into the vendor media
 * table, whose id becomes the group_id of a second pending row in the public images table. It then
 * writes the JPEG to a temporary file in the app's files directory, adds EXIF tags there, and
 * reads it back and deletes it. It appends extended payload data and writes the bytes to the
 * public row's URI. On success updateToDb() clears the pending flag on both rows, and the outcome
 * is posted to the UI thread.
 */
package app.ar.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Size;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.SemCompat;
import com.sec.android.app.TraceWrapper;

import app.ar.request.UiThreadTask;
import app.beltetra.AppUtils;
import app.beltetra.ui.RunnableTask;
import app.camera.util.EncodedPayload;
import app.camera.util.ImageUtils2;
import app.camera.util.SystemUtil;
import app.common.ContentHolder;
import app.core.FilterPredicate;
import androidx.exifinterface.media.ExifInterface;
import format.FormatUtils;
import app.camera.sensors.LastLocationProvider;
import session.ArSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Optional;

/**
 * The public fields carry state from run() into updateToDb() and the posted UI tasks, so they are
 * read after run() has filled them.
 */
public final class CaptureSaveTask implements Runnable {

    public final ArSession session;
    /**
     * Replaced twice in run(): once with the bytes read back after EXIF tagging, then again with
     * those bytes plus the appended payloads.
     */
    public ByteBuffer jpegData;
    public final String directory;
    public final long captureTime;
    /**
     * Used for the orientation column and the EXIF tag, then overwritten in updateToDb() with the
     * value read back from the saved file.
     */
    public int orientation;
    public final Size imageSize;
    /**
     * fileName, filePath, title, fileUri and tempUri stay null until run() sets them.
     */
    public String fileName;
    public String filePath;
    public String title;
    /**
     * Row in MediaStore.Images.Media.EXTERNAL_CONTENT_URI that receives the final JPEG bytes.
     */
    public Uri fileUri;
    /**
     * Pending row in ImageUtils2.SEC_MEDIA_URI; its id is stored as group_id in the fileUri row.
     */
    public Uri tempUri;

    public CaptureSaveTask(ArSession session, ByteBuffer jpegData, String directory, Size imageSize, long captureTime, int orientation) {
        this.session = session;
        this.jpegData = jpegData;
        this.directory = directory;
        this.captureTime = captureTime;
        this.orientation = orientation;
        this.imageSize = imageSize;
        this.fileName = null;
        this.filePath = null;
        this.title = null;
        this.fileUri = null;
        this.tempUri = null;
    }

    /**
     * Returns the model string written to the EXIF Model tag.
     */
    public static String getDeviceModel() {
        String deviceBrandName = Build.MODEL;
        // When the first SDK level is at least 33 and the read property is at least 50100, the
        // floating-feature string is used if present and it passes FilterPredicate(1); otherwise
        // Build.MODEL is kept. The "%1$s" format only turns the value into its string form.
        if (SemCompat.firstSdkInt() >= 33 && SemSystemProperties.getInt("ro.build.version.oneui", 0) >= 50100) {
            deviceBrandName = String.format("%1$s", Optional.ofNullable(SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SETTINGS_CONFIG_BRAND_NAME")).filter(new FilterPredicate(1)).orElse(deviceBrandName));
        } else if (deviceBrandName.contains("SAMSUNG") && deviceBrandName.contains("SM-")) {
            deviceBrandName = deviceBrandName.substring(deviceBrandName.indexOf("SM-"));
        }
        return deviceBrandName;
    }

    /**
     * Called with an empty ContentValues, so in practice the only column it writes is is_pending =
     * 0. It relies on fileUri and tempUri having been set by run().
     */
    public final void updateToDb(ContentValues contentValues) {
        ArSession session = this.session;
        long currentTimeMillis = System.currentTimeMillis();
        TraceWrapper.traceBegin("UpdateToDB");
        Log.i("ARDoodle", "Capture - UpdateToDB : Start[" + currentTimeMillis + "]");
        // Reads back the EXIF orientation of the bytes already written to fileUri, so the stored
        // orientation matches the saved file.
        try (InputStream input = ((BelteTraActivity) session.host).getApplicationContext().getContentResolver().openInputStream(this.fileUri)) {
            if (input == null) {
                Log.e("PictureProcessor", "Input stream is null, return.");
                // This return leaves the method, so neither row is updated and both stay pending.
                return;
            }
            ExifInterface exifReader = new ExifInterface(input);
            // A missing or unparsable tag reads as -1.
            int exifOrientation = exifReader.getAttributeInt("Orientation", -1);
            // EXIF codes map to degrees: 3 is 180, 6 is 90 and 8 is 270. Any other value,
            // including -1 for a missing tag, gives 0.
            if (exifOrientation == 3) {
                this.orientation = 180;
            } else if (exifOrientation == 6) {
                this.orientation = 90;
            } else if (exifOrientation != 8) {
                this.orientation = 0;
            } else {
                this.orientation = 270;
            }
        } catch (IOException e) {
            // A failed read keeps the orientation passed to the constructor and still goes on to
            // update both rows.
            Log.e("PictureProcessor", "updateToDB : Could not read exif tags - " + e);
        }
        contentValues.put("is_pending", 0);
        ContentValues updateValues = new ContentValues();
        // The public row gets a copy with the ImageUtils2.PROJECTION columns removed, the same
        // columns that were left out when it was inserted. The full set is used for the temp row.
        updateValues.putAll(contentValues);
        for (String column : ImageUtils2.PROJECTION) {
            updateValues.remove(column);
        }
        ((ContentResolver) session.contentResolver).update(this.fileUri, updateValues, null, null);
        Bundle bundle = new Bundle();
        // Pending rows are normally left out of resolver matches. Setting this argument to 1 lets
        // the update reach tempUri, which is still pending at this point.
        bundle.putInt("android:query-arg-match-pending", 1);
        ((ContentResolver) session.contentResolver).update(this.tempUri, contentValues, bundle);
        Log.i("ARDoodle", "Capture - UpdateToDB : End[" + System.currentTimeMillis() + "] [" + (System.currentTimeMillis() - currentTimeMillis) + "]");
        TraceWrapper.traceEnd();
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArSession session = this.session;
        LastContentData lastContentData = session.model.lastContentData;
        // Ends true unless writing to fileUri fails. It chooses which task is posted to the UI
        // thread at the end.
        boolean saved = false;
        if (this.jpegData != null) {
            TraceWrapper.traceBegin("SaveJpegImage");
            Log.i("ARDoodle", "Capture - SaveJpegImage : Start[" + System.currentTimeMillis() + "]");
            String timestamp = DateFormat.format("yyyyMMdd_HHmmss", this.captureTime).toString();
            String baseName = timestamp + ".jpg";
            String dir = this.directory;
            File file = new File(dir + "/" + baseName);
            // Starts at 0, so the first clash gives "name(0).jpg", then "name(1).jpg", and so on.
            // The extension is taken from the last '.' of the base name.
            int index = 0;
            String candidateName = baseName;
            // append "(n)" before the extension until the name is free
            while (file.exists()) {
                candidateName = SystemUtil.stripExtension(baseName) + "(" + index + ")" + (baseName.lastIndexOf(46) == -1 ? baseName : baseName.substring(baseName.lastIndexOf(46)));
                index++;
                Log.d("Util", "New file name created : " + candidateName);
                file = new File(dir + "/" + candidateName);
            }
            this.fileName = candidateName;
            this.filePath = AppUtils.concatTwo(dir, "/").append(this.fileName).toString();
            this.title = SystemUtil.stripExtension(this.fileName);
            // The temporary copy lives in the app's files directory under a dot-prefixed name.
            // EXIF is edited there, not in the media-store file.
            String tempName = ".temp_" + this.fileName;
            String absolutePath = ((BelteTraActivity) session.host).getApplicationContext().getFilesDir().getAbsolutePath();
            String tempPath = absolutePath + "/" + tempName;
            File dirFile = new File(dir);
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                Log.w("PictureProcessor", "Failed to create directory");
            }
            ContentValues contentValues = new ContentValues();
            TraceWrapper.traceBegin("tempInsertToDB");
            Log.i("ARDoodle", "Capture - tempInsertToDB : Start[" + System.currentTimeMillis() + "]");
            contentValues.put("title", this.title);
            contentValues.put("_display_name", this.fileName);
            long time = this.captureTime;
            contentValues.put("datetaken", Long.valueOf(time));
            // datetaken is kept in milliseconds, while date_modified is converted to seconds: a
            // captureTime of 1500 ms gives 1.
            contentValues.put("date_modified", Long.valueOf(time / 1000));
            contentValues.put("mime_type", "image/jpeg");
            contentValues.put("media_type", 1);
            contentValues.put("_data", this.filePath);
            Size size = this.imageSize;
            if (size != null) {
                contentValues.put("width", Integer.valueOf(size.getWidth()));
                contentValues.put("height", Integer.valueOf(this.imageSize.getHeight()));
            }
            contentValues.put("orientation", Integer.valueOf(this.orientation));
            contentValues.put("_size", Long.valueOf(new File(this.filePath).length()));
            // Both rows are inserted as pending and stay pending until updateToDb() sets
            // is_pending to 0.
            contentValues.put("is_pending", 1);
            ContentResolver contentResolver = (ContentResolver) session.contentResolver;
            this.tempUri = contentResolver.insert(ImageUtils2.SEC_MEDIA_URI, contentValues);
            // The second row is linked to the first by storing the first row's id as its group_id.
            contentValues.put("group_id", Long.valueOf(ContentUris.parseId(this.tempUri)));
            // The public row is placed by relative_path rather than an absolute _data path.
            contentValues.remove("_data");
            contentValues.put("relative_path", "DCIM/AR Doodle");
            for (String column : ImageUtils2.PROJECTION) {
                contentValues.remove(column);
            }
            this.fileUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            LastContentData currentData = session.model.lastContentData;
            // lastContentData is reset and then holds both URIs, so later readers see the pair
            // even if the write below fails.
            currentData.clear();
            ContentHolder uris = currentData.uriHolder;
            uris.extra = this.tempUri;
            uris.value = this.fileUri;
            if (uris.value == null) {
                Log.e("PictureProcessor", "tempInsertToDB : fileUri is null");
            }
            Log.i("ARDoodle", "Capture - tempInsertToDB : End[" + System.currentTimeMillis() + "]");
            TraceWrapper.traceEnd();
            ByteBuffer byteBuffer = this.jpegData;
            File tempDir = new File(absolutePath);
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                Log.w("ImageUtils", "Failed to create directory");
            }
            File tempFile = new File(absolutePath, tempName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                try {
                    // clear() resets position to 0 and limit to capacity, so the whole buffer is
                    // written whatever its position was before.
                    fileOutputStream.getChannel().write((ByteBuffer) ((Buffer) byteBuffer).clear());
                } catch (Throwable t) {
                    try {
                        fileOutputStream.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                fileOutputStream.close();
                // The temp file's modification time is set to the capture time in milliseconds.
                tempFile.setLastModified(time);
            } catch (IOException e) {
                Log.e("ImageUtils", "writeImage : failed to write - " + e.getMessage());
            }
            int rotation = this.orientation;
            Log.v("PictureProcessor", "addExifForPreviewPicture - start");
            try {
                ExifInterface exifReader = new ExifInterface(tempPath);
                exifReader.setAttribute("Make", "samsung");
                exifReader.setAttribute("Model", getDeviceModel());
                exifReader.setAttribute("Software", SemSystemProperties.get("ro.build.PDA"));
                // EXIF dimensions come from the model's preview size, not from imageSize.
                String width = Integer.toString(ArSession.getModel(session).getPreviewSize().getWidth());
                String height = Integer.toString(ArSession.getModel(session).getPreviewSize().getHeight());
                exifReader.setAttribute("ImageWidth", width);
                exifReader.setAttribute("ImageLength", height);
                exifReader.setAttribute("PixelXDimension", width);
                exifReader.setAttribute("PixelYDimension", height);
                exifReader.setAttribute("XResolution", "72/1");
                exifReader.setAttribute("YResolution", "72/1");
                // Degrees are converted to an EXIF orientation code here. updateToDb() maps that
                // code back to degrees.
                exifReader.setAttribute("Orientation", Integer.toString(FormatUtils.exifOrientation(rotation)));
                String formatDateTime = FormatUtils.formatDateTime(time);
                exifReader.setAttribute("OffsetTime", ArSession.getOffsetTime());
                exifReader.setAttribute("DateTime", formatDateTime);
                exifReader.setAttribute("DateTimeOriginal", formatDateTime);
                exifReader.setAttribute("DateTimeDigitized", formatDateTime);
                exifReader.setAttribute("ExifVersion", "0220");
                exifReader.setAttribute("ColorSpace", "1");
                exifReader.setAttribute("YCbCrPositioning", "1");
                Location lastLocation = LastLocationProvider.getInstance(session.host).getLastLocation();
                if (lastLocation != null) {
                    // Only strictly positive values take N or E, so a latitude of exactly 0.0 is
                    // tagged S and a longitude of 0.0 is tagged W.
                    exifReader.setAttribute("GPSLatitudeRef", lastLocation.getLatitude() > 0.0d ? "N" : "S");
                    exifReader.setAttribute("GPSLatitude", FormatUtils.formatGpsCoordinate(lastLocation.getLatitude()));
                    exifReader.setAttribute("GPSLongitudeRef", lastLocation.getLongitude() > 0.0d ? "E" : "W");
                    exifReader.setAttribute("GPSLongitude", FormatUtils.formatGpsCoordinate(lastLocation.getLongitude()));
                }
                // saveAttributes() rewrites the temp file in place. If tagging fails, the untagged
                // bytes written above are still read back below.
                exifReader.saveAttributes();
            } catch (IOException e2) {
                Log.e("PictureProcessor", "Could not save exif tags - " + e2.getMessage());
            }
            Log.v("PictureProcessor", "addExifForPreviewPicture - end");
            // The tagged bytes are loaded back and the temp file is removed before any payload is
            // appended.
            this.jpegData = SystemUtil.readFileToByteBuffer(new File(tempPath));
            SystemUtil.deleteFile(tempPath);
            ArrayList arrayList = new ArrayList();
            // The capture time in milliseconds is stored as its decimal string in the default
            // charset.
            arrayList.add(new EncodedPayload("Image_UTC_Data", String.valueOf(time).getBytes(Charset.defaultCharset()), 2561));
            String networkOperator = ((TelephonyManager) ((BelteTraActivity) session.host).getApplicationContext().getSystemService("phone")).getNetworkOperator();
            Log.v("Util", "getMcc - networkOperator : " + networkOperator);
            // the MCC is the first three digits of the network operator
            String mcc = (networkOperator == null || networkOperator.length() < 3) ? null : networkOperator.length() == 3 ? networkOperator : networkOperator.substring(0, 3);
            if (mcc != null) {
                arrayList.add(new EncodedPayload("MCC_Data", mcc.getBytes(Charset.defaultCharset()), 2721));
            }
            // The result becomes both the bytes written to fileUri and the jpegData later passed
            // to lastContentData.
            ByteBuffer appendExtendedData = SystemUtil.appendExtendedData(this.jpegData, arrayList);
            this.jpegData = appendExtendedData;
            boolean writeImageToUri = ImageUtils2.writeImageToUri(ArSession.getContentResolver(session), this.fileUri, appendExtendedData);
            Log.i("ARDoodle", "Capture - SaveJpegImage : End[" + System.currentTimeMillis() + "]");
            TraceWrapper.traceEnd();
            // The camera state is told the capture is saved whether or not the write succeeded.
            ArSession.getModel(session).getCameraState().onCaptureSaved();
            if (!writeImageToUri) {
                Log.e("PictureProcessor", "SaveJpegImage : failed to writing image to file.");
            } else {
                updateToDb(new ContentValues());
                saved = true;
            }
        } else {
            // With no JPEG data nothing is written; updateToDb() runs and the capture counts as
            // saved.
            updateToDb(new ContentValues());
            saved = true;
        }
        if (!saved) {
            // Failure posts UiThreadTask 14 with this task. Success first stores the final bytes
            // and path in lastContentData and then posts RunnableTask 9 with that data.
            ArSession.getModel(session).postToUiThread(new UiThreadTask(14, this));
        } else {
            lastContentData.setData(this.jpegData, this.filePath);
            ArSession.getModel(session).postToUiThread(new RunnableTask(this, 9, lastContentData));
        }
    }
}
