/*
 * Pipeline node that keeps an untouched copy of a captured picture for later non-destructive
 * re-editing. Each HEIC, JPEG or YUV picture call saves one buffer to a hidden per-user or
 * per-SD-card directory under a random name. It records a hash key, path and size in a media
 * content provider, and writes that key and a JSON parameter block into the bundle's SEF parameter
 * map. When the main buffer is compressed, the file holds the main buffer and the node passes the
 * bundle's extra buffer downstream, relabeled as format 35. For YUV and NV21 input, the file holds
 * the extra buffer and the main buffer passes through.
 */
package com.samsung.android.camera.core2.node;

import app.beltetra.AppUtils;
import app.ar.drawing.CaptureStrings;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SemSystemProperties;

import com.google.common.hash.Hashing;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.SemWrapper;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONObject;

public class NonDestructionNode extends Node {

    private static final int ERROR_UNKNOWN = 0;
    private static final CLog.Tag NON_DESTRUCTION_TAG = new CLog.Tag("NonDestructionNode");
    private static final String HIDDEN_FILE_DIRECTORY = FileUtils.ROOT_SECURE_DIRECTORY_PATH + "/photoeditor/";
    private static final Uri NON_DESTRUCTION_URI = Uri.parse("content://secmedia/nondestruction");
    private final NodeCallback mNodeCallback;
    private final Context mContext;
    private final String mSepVersion;

    /**
     * Three early outcomes are possible. A missing picture size reports ERROR_UNKNOWN through the
     * callback and returns null. A missing extra buffer returns the input unchanged with no
     * callback. An unsupported format is logged and the input is returned. In the last case, and
     * in both supported paths, the extra buffer is removed from the bundle.
     */
    private ImageBuffer processNonDestruction(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(NON_DESTRUCTION_TAG, "processPicture E");

        ImageInfo imageInfo = imageBuffer.getImageInfo();
        ImgFormat format = imageInfo.getFormat();
        if (imageInfo.getSize() == null) {
            CLog.e(NON_DESTRUCTION_TAG, "processPicture X - failed because pictureSize is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        ImageBuffer extraImageBuffer = extraBundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
        if (extraImageBuffer == null) {
            CLog.w(NON_DESTRUCTION_TAG, "processPicture X - failed because extra image buffer(original image) is null");
            return imageBuffer;
        }

        switch (format) {
            case HEIC:
            case HEIC_R:
            case JPEG:
            case JPEG_R:
                processNonDestruction(imageBuffer, extraBundle, saveOriginalFile(imageBuffer, extraBundle, format));
                // 35 is YUV_420_888
                extraImageBuffer.getImageInfo().setFormat(35);
                // Rewinds the extra buffer so the next node reads it from the start.
                extraImageBuffer.rewind();
                imageBuffer = extraImageBuffer;
                break;
            case YUV_420_888:
            case NV21:
                // Passes the extra buffer's own format, so the file gets ".heic" unless that
                // format is JPEG or JPEG_R.
                processNonDestruction(extraImageBuffer, extraBundle, saveOriginalFile(extraImageBuffer, extraBundle, extraImageBuffer.getImageInfo().getFormat()));
                break;
            default:
                CLog.e(NON_DESTRUCTION_TAG, "processPicture - failed because of unsupported format(%s)", format);
                break;
        }

        extraBundle.remove(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
        CLog.i(NON_DESTRUCTION_TAG, "processPicture X");
        return imageBuffer;
    }

    /**
     * Derives the key as the lowercase hex SHA-256 of the saved path, then "/" and the buffer
     * capacity, for example "<hex>/1048576". The same capacity is stored as the row's _size.
     */
    private void processNonDestruction(ImageBuffer imageBuffer, ExtraBundle extraBundle, String path) {
        long size = imageBuffer.capacity();
        String hashKey = Hashing.sha256().hashString(path, StandardCharsets.UTF_8) + "/" + size;
        CLog.i(NON_DESTRUCTION_TAG, "processNonDestruction - hashKey : " + hashKey);

        insertToDB(hashKey, path, size);
        putSefDataToExtraBundle(extraBundle, hashKey, path);

        extraBundle.put(ExtraBundle.NON_DESTRUCTION_ORIGIN_PATH, path);
        // ORs 4 into the existing processed-option flags, treating an absent value as 0. For
        // example, 1 becomes 5, and a value that already has 4 set stays unchanged.
        extraBundle.put(ExtraBundle.INFO_PROCESSED_OPTION,
                (Integer) Optional.ofNullable((Integer) extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION))
                .orElse(0) | 4);

    }

    public NonDestructionNode(NodeCallback nodeCallback, Context context) {
        // Reads the system version property once, and every JSON block this instance builds reuses
        // it.
        super(340, NON_DESTRUCTION_TAG, false);
        mNodeCallback = nodeCallback;
        mContext = context;
        mSepVersion = SemSystemProperties.get("ro.build.version.sep");
    }

    /**
     * Returns "" if building the JSON throws, and the caller still stores those empty bytes.
     */
    private String getSefValue(String path) {
        String value = "";
        try {
            JSONObject effectParam = new JSONObject();
            effectParam.put("originalPath", path);
            effectParam.put("isNotReEdit", true);
            effectParam.put("sepVersion", mSepVersion);
            value = Optional.of(effectParam.toString()).orElse("");
        } catch (Exception e) {
            CaptureStrings.logError("getEffectValue is failed : ", e, NON_DESTRUCTION_TAG);
        }
        return value;
    }

    /**
     * Insert failures are only logged, so capture continues even if no row was written. A null
     * result Uri is logged as a warning and not treated as an error.
     */
    private void insertToDB(String HashKey, String originalPath, long originalSize) {
        ContentValues values = new ContentValues();
        values.put("hash", HashKey);
        values.put("path", originalPath);
        values.put("_size", originalSize);

        try {
            CLog.i(NON_DESTRUCTION_TAG, "insertToDB : start");
            Uri result = mContext.getContentResolver().insert(NON_DESTRUCTION_URI, values);
            if (result == null) {
                CLog.w(NON_DESTRUCTION_TAG, "insertToDB is failed : result uri is null");
            }
            CLog.i(NON_DESTRUCTION_TAG, "insertToDB : end (" + result + ")");
        } catch (Exception e) {
            CaptureStrings.logError("insertToDB is failed : ", e, NON_DESTRUCTION_TAG);
        }
    }

    private void putSefDataToExtraBundle(ExtraBundle extraBundle, String hashKey, String originalPath) {
        // Puts the parameters into the map that putIfAbsent returns for the SEF parameter key.
        // Both values are encoded with the platform default charset.
        Map nodeParamMap = extraBundle.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
        byte[] effectValue = getSefValue(originalPath).getBytes(Charset.defaultCharset());
        byte[] photoId = hashKey.getBytes(Charset.defaultCharset());

        nodeParamMap.put(SefNode.SefNodeParam.NON_DESTRUCTION_DATA, effectValue);
        nodeParamMap.put(SefNode.SefNodeParam.NON_DESTRUCTION_HASH, photoId);
    }

    /**
     * Names the file with a dash-free random UUID, using ".jpg" for JPEG and JPEG_R and ".heic"
     * otherwise. It uses the SD card's secondary directory only when the bundle's result file is
     * on the SD card and the volume info is already loaded. Otherwise it uses the directory for
     * the current user id.
     */
    private String saveOriginalFile(ImageBuffer imageBuffer, ExtraBundle extraBundle, ImgFormat format) {
        String directoryPath = HIDDEN_FILE_DIRECTORY + SemWrapper.semGetMyUserId();
        String fileName = UUID.randomUUID().toString().replace("-", "")
                + ((format == ImgFormat.JPEG || format == ImgFormat.JPEG_R) ? ".jpg" : ".heic");

        File resultFile = extraBundle.get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE);
        if (resultFile != null && SDCardStorageVolManager.getInstance().isSDCardStoragePath(mContext, resultFile.toPath())
                && SDCardStorageVolManager.getInstance().isSdCardStorageVolumeInfoLoaded()) {
            directoryPath = AppUtils.concatTwo(HIDDEN_FILE_DIRECTORY, "secondary/").append(SDCardStorageVolManager.getInstance().getSdCardStorageVolumeFsUuid()).toString();
        }

        File file = FileUtils.createFile(new File(directoryPath, fileName));
        FileUtils.saveToFile(imageBuffer, file, false);
        FileUtils.moveOnVold(mContext, file.getAbsolutePath(), file.getAbsolutePath());

        // The returned path is built from the chosen directory and name, not read back from the
        // File, and it is this string that is hashed and stored.
        return directoryPath + "/" + fileName;
    }

    /**
     * The three picture entry points are synchronized, so one instance handles one picture at a
     * time.
     */
    @Override
    public synchronized ImageBuffer processPictureHeic(ImageBuffer imageBuffer, ExtraBundle
            extraBundle) {
        return processNonDestruction(imageBuffer, extraBundle);
    }

    @Override
    public synchronized ImageBuffer processPictureJpeg(ImageBuffer imageBuffer, ExtraBundle
            extraBundle) {
        return processNonDestruction(imageBuffer, extraBundle);
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle
            extraBundle) {
        return processNonDestruction(imageBuffer, extraBundle);
    }

    public void reconfigure(CamCapability camCapability) {

    }

    /**
     * Receives ERROR_UNKNOWN (0) when a picture arrives without a size.
     */
    public interface NodeCallback {
        public void onError(int errorCode);
    }
}
