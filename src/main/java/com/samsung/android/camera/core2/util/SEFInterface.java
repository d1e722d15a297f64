/*
 * Builds SefParam records of metadata from capture results, the extra bundle and device state, and
 * appends them to an image through SemExtendedFormat. Each public make*SefParam method reads one
 * value, checks it through a private predicate, and either returns a record or returns null, so
 * callers can drop absent items before passing a list to one of the addData overloads. The File
 * and ParcelFileDescriptor overloads write entry by entry and skip an entry that fails. The
 * ImageBuffer overload builds a new, larger direct buffer instead of changing the source. The only
 * shared state is the static shooting-mode map.
 */
package com.samsung.android.camera.core2.util;

import android.content.Context;
import android.hardware.camera2.CaptureResult;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.media.SemExtendedFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All members are static and the class has no instance state, so the methods can be called from
 * any thread that can reach their arguments.
 */
public class SEFInterface {
    private static final CLog.Tag TAG = new CLog.Tag("SEFInterface");

    /**
     * Each data type id is passed as the dataType argument of SemExtendedFormat.addData, paired
     * with the key name of the same suffix below. The values are used as given and are not derived
     * here.
     */
    public static final int SEF_DATA_TYPE_IMAGE_JPEG = 1;
    public static final int SEF_DATA_TYPE_PANORAMA_SHOT_INFO = 2272;
    public static final int SEF_DATA_TYPE_DUAL_SHOT_INFO = 2736;
    public static final int SEF_DATA_TYPE_DUAL_SHOT_DEPTH_MAP = 2737;
    public static final int SEF_DATA_TYPE_IMAGE_UTC_DATA = 2561;
    public static final int SEF_DATA_TYPE_GALLERY_DC_DATA = 3297;
    public static final int SEF_DATA_TYPE_MCC_DATA = 2721;
    public static final int SEF_DATA_TYPE_FRONT_CAM_SELFIE_INFO = 2320;
    public static final int SEF_DATA_TYPE_PRO_MODE_INFO = 2544;
    public static final int SEF_DATA_TYPE_CAMERA_CAPTURE_MODE_INFO = 3169;
    public static final int SEF_DATA_TYPE_CAMERA_SCENE_INFO = 3329;
    public static final int SEF_DATA_TYPE_PRO_WHITE_BALANCE_INFO = 3185;
    public static final int SEF_DATA_TYPE_SINGLE_SHOT_BOKEH_FRONT_INFO = 2880;
    public static final int SEF_DATA_TYPE_SINGLE_SHOT_DEPTH_MAP = 2881;
    public static final int SEF_DATA_TYPE_SINGLE_SHOT_BOKEH_REAR_INFO = 3232;
    public static final int SEF_DATA_TYPE_SINGLE_RELIGHT_BOKEH_FRONT_INFO = 3008;
    public static final int SEF_DATA_TYPE_SINGLE_RELIGHT_BOKEH_REAR_INFO = 3216;
    public static final int SEF_DATA_TYPE_DUAL_RELIGHT_BOKEH_INFO = 3024;
    public static final int SEF_DATA_TYPE_COLOR_DISPLAY_P3 = 3265;
    public static final int SEF_DATA_TYPE_SUPER_HDR_INFO = 3282;
    public static final int SEF_DATA_TYPE_DUAL_SHOT_ONLY = 2768;
    public static final int SEF_DATA_TYPE_DUAL_SHOT_ZOOM_IN_OUT = 2752;
    public static final int SEF_DATA_TYPE_DUAL_SHOT_CORE_INFO = 2740;
    public static final int SEF_DATA_TYPE_WATERMARK_INFO = 3201;
    public static final int SEF_DATA_TYPE_DUAL_SHOT_EXTRA_INFO = 2739;
    public static final int SEF_DATA_TYPE_DUAL_SHOT_RELIGHT_EXTRA_INFO = 3425;
    public static final int SEF_DATA_TYPE_NON_DESTRUCTIVE_EDIT_TYPE = 0xBA1;
    public static final int SEF_DATA_TYPE_COPY_AVAILABLE_EDIT_TYPE = 0xBA2;
    public static final int SEF_DATA_TYPE_UWD_PHOTO_EDITOR_DATA = 0xB60;

    public static final String SEF_KEY_NAME_PRO_MODE_INFO = "Pro_Mode_Info";
    public static final String SEF_KEY_NAME_PRO_WHITE_BALANCE_INFO = "Pro_White_Balance_Info";
    public static final String SEF_KEY_NAME_FRONT_CAM_SELFIE_INFO = "Front_Cam_Selfie_Info";
    public static final String SEF_KEY_NAME_IMAGE_UTC_DATA = "Image_UTC_Data";
    public static final String SEF_KEY_NAME_GALLERY_DC_DATA = "Gallery_DC_Data";
    public static final String SEF_KEY_NAME_MCC_DATA = "MCC_Data";
    public static final String SEF_KEY_NAME_CAMERA_CAPTURE_MODE_INFO = "Camera_Capture_Mode_Info";
    public static final String SEF_KEY_NAME_CAMERA_SCENE_INFO = "Camera_Scene_Info";
    public static final String SEF_KEY_NAME_COLOR_DISPLAY_P3 = "Color_Display_P3";
    public static final String SEF_KEY_NAME_DUAL_SHOT_INFO = "DualShot_Meta_Info";
    public static final String SEF_KEY_NAME_DUAL_SHOT_CORE_INFO = "DualShot_Core_Info";
    public static final String SEF_KEY_NAME_DUAL_SHOT_EXTRA_INFO = "DualShot_Extra_Info";
    public static final String SEF_KEY_NAME_DUAL_RELIGHT_BOKEH_INFO = "Dual_Relighting_Bokeh_Info";
    public static final String SEF_KEY_NAME_SUPER_HDR_INFO = "Photo_HDR_Info";
    public static final String SEF_KEY_NAME_PANORAMA_SHOT_INFO = "Panorama_Shot_Info";
    public static final String SEF_KEY_NAME_SINGLE_SHOT_BOKEH_FRONT_INFO = "SingleShot_Meta_Info";
    public static final String SEF_KEY_NAME_SINGLE_SHOT_BOKEH_REAR_INFO = "SingleShot_Meta_Rear_Info";
    public static final String SEF_KEY_NAME_SINGLE_RELIGHT_BOKEH_FRONT_INFO = "Single_Relighting_Bokeh_Info";
    public static final String SEF_KEY_NAME_SINGLE_RELIGHT_BOKEH_REAR_INFO = "Single_Relighting_Bokeh_Rear_Info";
    public static final String SEF_KEY_NAME_ORIGINAL_PATH_HASH_KEY = "Original_Path_Hash_Key";
    /**
     * The three names with a %d placeholder need String.format-style formatting before use.
     * SEF_KEY_NAME_SINGLE_SHOT_JPEG_TEMPLATE has no placeholder and is used as written.
     */
    public static final String SEF_KEY_NAME_DUAL_SHOT_JPEG_TEMPLATE = "DualShot_%d";
    public static final String SEF_KEY_NAME_DUAL_SHOT_DEPTH_MAP = "DualShot_DepthMap_%d";
    public static final String SEF_KEY_NAME_SINGLE_SHOT_JPEG_TEMPLATE = "SingleShot";
    public static final String SEF_KEY_NAME_SINGLE_SHOT_DEPTH_MAP = "SingeShot_DepthMap_%d";
    public static final String SEF_KEY_NAME_DUAL_SHOT_RELIGHT_EXTRA_INFO = "Dual_Relighting_Extra_Info";
    public static final String SEF_KEY_NAME_RE_EDIT_PHOTO_EDITOR_DATA = "PhotoEditor_Re_Edit_Data";
    public static final String SEF_KEY_NAME_WATERMARK_INFO = "Watermark_Info";
    public static final String SEF_KEY_NAME_COPY_AVAILABLE_EDIT_INFO = "Copy_Available_Edit_Info";

    /**
     * These are the values written, as decimal text, into the capture-mode record by
     * makeShootingModeParam.
     */
    public static final int SEF_SHOOTING_MODE_PHOTO = 1;
    public static final int SEF_SHOOTING_MODE_PRO = 2;
    public static final int SEF_SHOOTING_MODE_PORTRAIT = 3;
    public static final int SEF_SHOOTING_MODE_NIGHT = 4;
    public static final int SEF_SHOOTING_MODE_PANORAMA = 5;
    public static final int SEF_SHOOTING_MODE_FOOD = 6;
    public static final int SEF_SHOOTING_MODE_SINGLE_TAKE = 7;
    public static final int SEF_SHOOTING_MODE_FUN = 8;
    public static final int SEF_SHOOTING_MODE_MACRO = 9;
    // camera shooting mode id -> SEF shooting mode
    public static final Map<Integer,Integer> SEF_SHOT_MODE_MAP = new HashMap<Integer,Integer>() {{
        // Several camera ids share one SEF mode; for example, 21 and 25 both give PORTRAIT. The
        // map is a public, mutable anonymous HashMap subclass, and any id not listed falls back to
        // PHOTO in makeShootingModeParam.
        put(1, SEF_SHOOTING_MODE_PHOTO);
        put(2, SEF_SHOOTING_MODE_PHOTO);
        put(4, SEF_SHOOTING_MODE_PANORAMA);
        put(5, SEF_SHOOTING_MODE_PRO);
        put(9, SEF_SHOOTING_MODE_FOOD);
        put(21, SEF_SHOOTING_MODE_PORTRAIT);
        put(25, SEF_SHOOTING_MODE_PORTRAIT);
        put(31, SEF_SHOOTING_MODE_NIGHT);
        put(33, SEF_SHOOTING_MODE_SINGLE_TAKE);
        put(34, SEF_SHOOTING_MODE_SINGLE_TAKE);
        put(38, SEF_SHOOTING_MODE_PRO);
        put(39, SEF_SHOOTING_MODE_PHOTO);
        put(40, SEF_SHOOTING_MODE_PRO);
        put(42, SEF_SHOOTING_MODE_PRO);
        put(43, SEF_SHOOTING_MODE_PHOTO);
        put(41, SEF_SHOOTING_MODE_PHOTO);
    }};

    /**
     * Objects.equals compares the boxed value with 1, so a null mode yields false instead of
     * throwing.
     */
    private static boolean isColorDisplayP3ColorMode(Integer controlColorMode) {
        return Objects.equals(controlColorMode, 1);
    }

    /**
     * Matches the same camera id 5 that SEF_SHOT_MODE_MAP sends to SEF_SHOOTING_MODE_PRO.
     */
    private static boolean isProModeShootingMode(Integer shootingMode) {
        return Objects.equals(shootingMode, 5);
    }

    /**
     * Camera id 2 is tested here, and SEF_SHOT_MODE_MAP also maps it to PHOTO, so one capture can
     * yield both a selfie record and a PHOTO capture-mode record.
     */
    private static boolean isFrontCamSelfieShootingMode(Integer shootingMode) {
        return Objects.equals(shootingMode, 2);
    }

    // valid when the array holds more than two entries and the scene value at index 1 is positive
    private static boolean isSceneInfoValid(long[] controlSceneInfo) {
        // For example, {0, 3, 0} passes, {0, 3} fails on length, and {0, 0, 5} fails on the
        // index-1 value.
        return controlSceneInfo.length > 2 &&
                controlSceneInfo[1] > 0;
    }

    private static String getMcc(Context context) {
        // Objects.requireNonNull makes a missing telephony service throw NullPointerException
        // instead of returning null.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = Objects.requireNonNull(telephonyManager).getNetworkOperator();
        // The operator string must be strictly longer than three characters. For "310260" the
        // result is "310", while a string of exactly three characters returns null.
        if (networkOperator != null && networkOperator.length() > 3) {
            return networkOperator.substring(0, 3);
        }
        return null;
    }

    // SemExtendedFormat option flags chosen by container type
    private static int getOptionsByFileExtension(String extension) {
        // Matching is exact and case-sensitive and includes the leading dot. ".mp4" gives 5,
        // ".heic" or ".heif" gives 3, and anything else, such as ".MP4" or ".jpg", gives 1.
        switch (extension) {
            case ".mp4":
                return 5;
            case ".heic":
            case ".heif":
                return 3;
        }
        return 1;
    }

    /**
     * Writes each entry straight into the file, always with option 1. Each write is independent,
     * so an exception on one entry is logged and the loop moves on to the next entry.
     */
    public static long addData(File file, List<SefParam> sefParamList) {
        for (SefParam sefParam : sefParamList) {
            try {
                CLog.i(TAG, "addData : " + sefParam);
                SemExtendedFormat.addData(file, sefParam.sefName, sefParam.data, sefParam.dataType, 1);
            } catch (Exception e) {
                CLog.e(TAG, "addData is failed - keyName %s, dataFile %s, dataType %d : %s",
                        sefParam.sefName, sefParam.data, sefParam.dataType, e);
            }
        }
        // The returned length is read after all writes, so it includes every entry that succeeded,
        // including the case where none did.
        CLog.i(TAG, "addData - file length : " + file.length());
        return file.length();
    }

    /**
     * Returns a new buffer holding the source bytes followed by the appended entries. Null list
     * elements are ignored, but each non-null entry must have non-null sefName and data, because
     * both are read while sizing. When nothing can be appended, the same src object is returned
     * unchanged.
     */
    public static ImageBuffer addData(ImageBuffer src, List<SefParam> sefParamList) {
        if (sefParamList.isEmpty()) {
            CLog.w(TAG, "addData is failed : sefParamList is empty");
            return src;
        }
        // The sums count data bytes and name characters. They are only estimates fed to
        // getRequiredBufferSize, which also takes the source capacity and the entry count.
        long estimatedTotalDataSize = 0;
        long estimatedTotalSefNameSize = 0;
        long dstWrittenDataSize = 0;
        int totalSefEntryCount = 0;
        for (SefParam sefParam : sefParamList) {
            if (sefParam != null) {
                CLog.i(TAG, "addData : " + sefParam);
                estimatedTotalDataSize += sefParam.data.length;
                estimatedTotalSefNameSize += sefParam.sefName.length();
                totalSefEntryCount++;
            }
        }
        // Handles a list made only of nulls. Without this check the later slice would use a
        // written size of 0.
        if (totalSefEntryCount == 0) {
            CLog.w(TAG, "addData is failed : sefParamList has no entry");
            return src;
        }
        // The long result is narrowed to int for allocateDirect, so the required size must fit in
        // an int.
        int requiredBufferSize = (int) SemExtendedFormat.getRequiredBufferSize(
                src.capacity(),
                totalSefEntryCount,
                estimatedTotalDataSize,
                estimatedTotalSefNameSize
        );
        CLog.i(TAG, "addData requiredBufferSize : " + requiredBufferSize);
        ByteBuffer dstBuffer = ByteBuffer.allocateDirect(requiredBufferSize);
        // The rented view must be returned after use. It is given back right after the copy, so
        // the source buffer is not held during the appends.
        ByteBuffer srcBuffer = src.rentByteBuffer();
        // After this put, the destination position sits just past the copied source bytes.
        dstBuffer.put(srcBuffer);
        src.returnByteBuffer(srcBuffer);
        for (SefParam sefParam : sefParamList) {
            if (sefParam != null) {
                // Each call returns a size that overwrites the previous one, so only the value
                // from the last non-null entry decides the final length. The earlier counting
                // guarantees at least one call happens.
                dstWrittenDataSize = SemExtendedFormat.addData(
                        dstBuffer,
                        sefParam.sefName,
                        sefParam.data,
                        sefParam.dataType,
                        1);
            }
        }
        // Rewinding resets the position to zero, so the wrapped buffer is read from the first
        // source byte.
        dstBuffer.rewind();
        // The wrapped buffer keeps the source image info and is sliced to the size the last append
        // reported. This drops any unused tail of the over-allocated buffer.
        return ImageBuffer.wrap(dstBuffer, false, src.getImageInfo()).slice(0, (int) dstWrittenDataSize);
    }

    /**
     * Works the same way as the File overload but writes through a descriptor. The returned value
     * comes from getStatSize after all entries have been tried.
     */
    public static long addData(ParcelFileDescriptor pfd, List<SefParam> sefParamList) {
        for (SefParam sefParam : sefParamList) {
            try {
                CLog.i(TAG, "addData : " + sefParam);
                SemExtendedFormat.addData(pfd, sefParam.sefName, sefParam.data, sefParam.dataType, 1);
            } catch (Exception e) {
                CLog.e(TAG, "addData is failed - keyName %s, dataFile %s, dataType %d : %s",
                        sefParam.sefName, sefParam.data, sefParam.dataType, e);
            }
        }
        CLog.i(TAG, "addData - pfd size : " + pfd.getStatSize());
        return pfd.getStatSize();
    }

    /**
     * Adds one entry, choosing the option flags from the base file's extension. For example,
     * "photo.heic" gets option 3. An IOException is logged and turns into a return of 0, while
     * other exceptions pass to the caller.
     */
    public static int addData(File baseFile, String keyName, byte[] data, int dataType) {
        try {
            String fileExtension = FileUtils.getFileExtension(baseFile.toPath());
            return SemExtendedFormat.addData(baseFile, keyName, data, dataType, getOptionsByFileExtension(fileExtension));
        } catch (IOException e) {
            CLog.e(TAG, "addData is failed - file %s, keyName %s, dataType %d : %s", baseFile, keyName, dataType, e);
        }
        return 0;
    }

    /**
     * Works the same way as the byte[] overload, except the payload is read from another file. On
     * IOException it also returns 0.
     */
    public static int addData(File baseFile, String keyName, File data, int dataType) {
        try {
            String fileExtension = FileUtils.getFileExtension(baseFile.toPath());
            return SemExtendedFormat.addData(baseFile, keyName, data, dataType, getOptionsByFileExtension(fileExtension));
        } catch (IOException e) {
            CLog.e(TAG, "addData is failed - file %s, keyName %s, dataFile %s, dataType %d : %s",
                    baseFile, keyName, data, dataType, e);
        }

        return 0;
    }

    /**
     * Produces the copy-available record only when the bundle holds maker private keys, the
     * FILTER_ID pair has a non-null first element, and FILTER_MODE is non-zero. A missing
     * FILTER_MODE counts as 0, so it blocks the record.
     */
    public static SefParam makeCopyAvailableEditInfoSefParam(ExtraBundle bundle) {
        ConcurrentHashMap makerPrivateKeys = bundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        if (makerPrivateKeys != null) {
            Pair filterId = (Pair) makerPrivateKeys.get(MakerPrivateKey.FILTER_ID);
            int filterMode = Optional.ofNullable((Integer) makerPrivateKeys.get(MakerPrivateKey.FILTER_MODE)).orElse(0);
            if (filterId != null && filterId.first != null && filterMode != 0) {
                // The payload is the text "camera" encoded in the platform default charset.
                return new SefParam(
                        SEF_KEY_NAME_COPY_AVAILABLE_EDIT_INFO,
                        "camera".getBytes(Charset.defaultCharset()),
                        SEF_DATA_TYPE_COPY_AVAILABLE_EDIT_TYPE
                );
            }
        }
        return null;
    }

    /**
     * @param result capture metadata
     * @return SefParam(display p3)
     */
    public static SefParam makeDisplayP3InfoSefParam(CaptureMetadata result) {
        // Reads the color space mode, keeps it only when it equals 1, and turns it into the fixed
        // Display P3 record. An absent key and any other mode both give null.
        return Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_COLOR_SPACE_MODE))
                .filter(SEFInterface::isColorDisplayP3ColorMode)
                .map(SEFInterface::makeDisplayP3Param)
                .orElse(null);
    }

    /**
     * @param result capture metadata
     * @return SefParam(pro mode)
     */
    public static SefParam makeProModeInfoSefParam(CaptureMetadata result) {
        // Gives the pro-mode record only for shooting mode 5. Any other mode, or an absent key,
        // gives null.
        return Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHOOTING_MODE))
                .filter(SEFInterface::isProModeShootingMode)
                .map(SEFInterface::makeProModeParam)
                .orElse(null);
    }

    /**
     * @param result capture metadata
     * @return SefParam(selfie mode)
     */
    public static SefParam makeFrontCamSelfieInfoSefParam(CaptureMetadata result) {
        // Gives the selfie record only for shooting mode 2. Any other mode, or an absent key,
        // gives null.
        return Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHOOTING_MODE))
                .filter(SEFInterface::isFrontCamSelfieShootingMode)
                .map(SEFInterface::makeFrontCamSelfieParam)
                .orElse(null);
    }

    /**
     * @param context Context instance
     * @return SefParam(MCC)
     */
    public static SefParam makeMCCDataSefParam(Context context) {
        // Returns null when getMcc finds no usable operator string, so no record is written on a
        // device without network operator data.
        return Optional.ofNullable(getMcc(context))
                .map(SEFInterface::makeMccParam)
                .orElse(null);
    }

    /**
     * Returns null for a null result or when bit 0 of the bundle's processed option is clear.
     * Otherwise it writes the gallery DC record.
     */
    public static SefParam makeUwdSefParam(CaptureMetadata result, CamCapability wideZoomCapability, ExtraBundle bundle) {
        if (result == null) {
            CLog.w(TAG, "makeUwdSefParam is skipped - argument is invalid");
            return null;
        }
        if (skipUwdSefParam(bundle)) {
            CLog.i(TAG, "makeUwdSefParam is skipped - no need to make sef param.");
            return null;
        }
        // The field of view is looked up for the physical camera id reported in the result, so the
        // recorded value follows whichever lens actually ran.
        float hfovOfPhysicalCamId = wideZoomCapability.getSamsungLensInfoFoV(SemCaptureResult.get(
                result,
                SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID));
        Float zoomRatio = SemCaptureResult.get(result, SemCaptureResult.SCALER_ZOOM_RATIO);
        // The payload is "<feature>;<fov>;<zoom>"; for example, "<feature>;120.0;0.6". A missing
        // zoom ratio is concatenated as the text "null".
        String sefData = NodeFeature.FEATURE_CONFIG_UW_DISTORTION_CORRECTION +
                ";" + hfovOfPhysicalCamId +
                ";" + zoomRatio;
        CLog.i(TAG, "makeUwdSefParam : sefData %s", sefData);
        return new SefParam(
                SEFInterface.SEF_KEY_NAME_GALLERY_DC_DATA,
                sefData.getBytes(Charset.defaultCharset()),
                SEFInterface.SEF_DATA_TYPE_GALLERY_DC_DATA
        );
    }

    /**
     * Works the same way as makeUwdSefParam but is gated on bit 1 of the processed option. It
     * writes the same key name and data type, with a different feature string at the front.
     */
    public static SefParam makeWideDistortionSefParam(CaptureMetadata result,
            CamCapability wideZoomCapability, ExtraBundle bundle) {
        if (result == null) {
            CLog.w(TAG, "makeWideDistortionSefParam is skipped - argument is invalid");
            return null;
        }
        // A processed option of 0x3 lets both this record and the UWD record through, 0x1 lets
        // only UWD through, and 0x2 lets only this one through.
        if (skipWideDistortionSefParam(bundle)) {
            CLog.i(TAG, "makeWideDistortionSefParam is skipped - no need to make sef param.");
            return null;
        }
        float hfovOfPhysicalCamId = wideZoomCapability.getSamsungLensInfoFoV(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID));
        Float zoomRatio = SemCaptureResult.get(result, SemCaptureResult.SCALER_ZOOM_RATIO);
        String sefData = NodeFeature.FEATURE_CONFIG_WIDE_DISTORTION_CORRECTION +
                ";" + hfovOfPhysicalCamId +
                ";" + zoomRatio;
        CLog.i(TAG, "makeWideDistortionSefParam : sefData %s", sefData);
        return new SefParam(
                SEFInterface.SEF_KEY_NAME_GALLERY_DC_DATA,
                sefData.getBytes(Charset.defaultCharset()),
                SEFInterface.SEF_DATA_TYPE_GALLERY_DC_DATA
        );
    }

    public static SefParam makeUTCSefParam(long startEpoch, long timeStamp) {
        // timeStamp is in nanoseconds, startEpoch in milliseconds
        long epoch = (startEpoch + (timeStamp / 1000000L));
        // Integer division drops partial milliseconds. With startEpoch 5000 and timeStamp
        // 2_500_000 ns, the epoch is 5000 + 2 = 5002, which is written as the text "5002".
        return new SefParam(
                SEFInterface.SEF_KEY_NAME_IMAGE_UTC_DATA,
                String.valueOf(epoch).getBytes(Charset.defaultCharset()),
                SEFInterface.SEF_DATA_TYPE_IMAGE_UTC_DATA
        );
    }

    public static SefParam makeSuperHdrInfoSefParam() {
        // The payload is a single zero byte, so the record's presence is what carries the
        // information.
        return new SefParam(
                SEFInterface.SEF_KEY_NAME_SUPER_HDR_INFO,
                new byte[]{0},
                SEFInterface.SEF_DATA_TYPE_SUPER_HDR_INFO
        );
    }

    private static boolean skipUwdSefParam(ExtraBundle bundle) {
        // A missing processed option counts as 0, which makes both skip checks return true.
        int processedOption = Optional.ofNullable(bundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0);
        boolean isUwdProcessed = (processedOption & 1) != 0;
        CLog.i(TAG, "skipUwdSefParam : isUwdProcessed %s, processedOption 0x%X",
                isUwdProcessed,
                processedOption);
        return !isUwdProcessed;
    }

    private static boolean skipWideDistortionSefParam(ExtraBundle bundle) {
        int processedOption = Optional.ofNullable(bundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0);
        boolean isWideDistortionProcessed = (processedOption & 2) != 0;
        CLog.i(TAG,
                "skipWideDistortionSefParam : processedOption 0x%X",
                processedOption);
        return !isWideDistortionProcessed;
    }

    /**
     * Any shooting mode present yields a record, since unknown ids fall back to PHOTO inside
     * makeShootingModeParam. Only an absent key gives null.
     */
    public static SefParam makeShootingModeInfoSefParam(CaptureMetadata result) {
        return Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHOOTING_MODE))
                .map(SEFInterface::makeShootingModeParam)
                .orElse(null);
    }

    private static SefParam makeShootingModeParam(Integer shootingMode) {
        // Camera id 31 gives NIGHT (4) and is written as "4", while an unlisted id such as 7 gives
        // PHOTO and is written as "1".
        final int sefShotMode = Optional.ofNullable(SEF_SHOT_MODE_MAP.get(shootingMode)).orElse(SEF_SHOOTING_MODE_PHOTO);
        byte[] data = String.valueOf(sefShotMode).getBytes(Charset.defaultCharset());
        // The log converts the id through ShootingMode.valueOf, which runs for every call, not
        // just for mapped ids.
        CLog.i(TAG, "makeShootingModeInfoSefParam: shootingMode(%s) -> sefShotMode(%d)",
                ShootingMode.valueOf(shootingMode.intValue()), sefShotMode);
        return new SefParam(
                SEFInterface.SEF_KEY_NAME_CAMERA_CAPTURE_MODE_INFO,
                data,
                SEFInterface.SEF_DATA_TYPE_CAMERA_CAPTURE_MODE_INFO
        );
    }

    /**
     * @param result capture metadata
     * @return Sef white balance mode info
     */
    public static SefParam makeWhiteBalanceInfoSefParam(CaptureMetadata result) {
        // Only results whose auto white balance mode equals 101 go on to read a color temperature.
        // All other results return null right away.
        if (!Objects.equals(SemCaptureResult.get(result, CaptureResult.CONTROL_AWB_MODE),
                101)) {
            return null;
        }
        // A 101 mode without a color temperature value still returns null.
        return Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_COLOR_TEMPERATURE))
                .map(SEFInterface::makeWhiteBalanceParam)
                .orElse(null);
    }

    /**
     * @return scene info sefParam
     */
    public static SefParam makeSceneInfoSefParam(CaptureMetadata result) {
        // Writes only the index-1 scene value, and only after isSceneInfoValid accepts the array.
        return Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_SCENE_DETECTION_INFO))
                .filter(SEFInterface::isSceneInfoValid)
                .map(SEFInterface::makeSceneParam)
                .orElse(null);
    }

    private static SefParam makeProModeParam(Integer ignored) {
        // The payload is the key name's own text, so the record's content matches its name.
        byte[] data = SEFInterface.SEF_KEY_NAME_PRO_MODE_INFO.getBytes(Charset.defaultCharset());
        return new SefParam(
                SEF_KEY_NAME_PRO_MODE_INFO,
                data,
                SEFInterface.SEF_DATA_TYPE_PRO_MODE_INFO
        );
    }

    private static SefParam makeFrontCamSelfieParam(Integer ignored) {
        // Like the pro-mode record, the payload is the key name's own text.
        byte[] data = SEFInterface.SEF_KEY_NAME_FRONT_CAM_SELFIE_INFO.getBytes(Charset.defaultCharset());
        return new SefParam(
                SEF_KEY_NAME_FRONT_CAM_SELFIE_INFO,
                data,
                SEFInterface.SEF_DATA_TYPE_FRONT_CAM_SELFIE_INFO
        );
    }

    /**
     * @param mcc mobile country code
     * @return sef mcc info
     */
    private static SefParam makeMccParam(String mcc) {
        // The three-digit country code is stored as text in the platform default charset; for
        // example, "310" becomes three bytes.
        return new SefParam(
                SEFInterface.SEF_KEY_NAME_MCC_DATA,
                mcc.getBytes(Charset.defaultCharset()),
                SEFInterface.SEF_DATA_TYPE_MCC_DATA
        );
    }

    /**
     * @param dummy color space mode (unused)
     * @return sef color display info
     */
    private static SefParam makeDisplayP3Param(Integer dummy) {
        // These three bytes are written as they are, whatever the input value is.
        byte[] data = new byte[]{
                12,
                6,
                6,
        };
        return new SefParam(
                SEF_KEY_NAME_COLOR_DISPLAY_P3,
                data,
                SEF_DATA_TYPE_COLOR_DISPLAY_P3
        );
    }

    /**
     * @param colorTemperature color temperature kelvin
     * @return sef white balance info
     */
    private static SefParam makeWhiteBalanceParam(Integer colorTemperature) {
        CLog.i(TAG, "makeWhiteBalanceInfoSefParam: colorTemperature = " + colorTemperature);
        // A temperature of 5500 is written as "5500K".
        String wb = colorTemperature + "K";
        byte[] data = wb.getBytes(Charset.defaultCharset());
        return new SefParam(
                SEFInterface.SEF_KEY_NAME_PRO_WHITE_BALANCE_INFO,
                data,
                SEFInterface.SEF_DATA_TYPE_PRO_WHITE_BALANCE_INFO
        );
    }

    private static SefParam makeSceneParam(long[] controlSceneInfo) {
        // For {0, 3, 0} the payload is the text "3".
        return new SefParam(
                SEF_KEY_NAME_CAMERA_SCENE_INFO,
                String.valueOf(controlSceneInfo[1])
                        .getBytes(Charset.defaultCharset()),
                SEF_DATA_TYPE_CAMERA_SCENE_INFO
        );
    }

    /**
     * A mutable value holder with public fields. addData reads only sefName, data and dataType,
     * while the record keeps dstFileName and option for other users.
     */
    public static class SefParam {
        public String dstFileName;
        public String sefName;
        public byte[] data;
        public int dataType;
        public int option;

        /**
         * For callers that fill the fields one by one; option starts at 1 as with the others.
         */
        public SefParam() {
            this(null, null, 0);
        }

        /**
         * The constructors chain down to the five-argument form, so option defaults to 1 and
         * dstFileName defaults to null unless given.
         */
        public SefParam(String sefName, byte[] data, int dataType) {
            this(sefName, data, dataType, null, 1);
        }

        public SefParam(String sefName, byte[] data, int dataType, String dstFileName) {
            this(sefName, data, dataType, dstFileName, 1);
        }

        public SefParam(String sefName, byte[] data, int dataType, String dstFileName, int option) {
            this.sefName = sefName;
            this.data = data;
            this.dataType = dataType;
            this.dstFileName = dstFileName;
            this.option = option;
        }

        @Override
        public String toString() {
            // The payload bytes are left out, so logging a record never prints its data.
            return "SefParam {" +
                    "dstFileName='" + dstFileName + '\'' +
                    ", sefName='" + sefName + '\'' +
                    ", dataType=" + dataType +
                    ", option=" + option +
                    '}';
        }
    }

}
