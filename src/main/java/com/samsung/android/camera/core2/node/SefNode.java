/*
 * Adds SEF (extra data blocks) entries to a captured JPEG, either as an ImageBuffer or as a saved
 * ImageFile. Each processPicture call reads a pair from ExtraBundle.SEF_CONTROL_PROCESS: the
 * process id picks a builder method, and the map's numbered byte arrays become SefParam entries
 * that are passed to SEFInterface.addData. Dual bokeh needs several calls in order: calls that set
 * ExtraBundle.SEF_INFO_SAVE_DATA_TYPE store the main and sub JPEGs in fields, and a later call
 * without it appends them to the final image and then clears them. Errors from an unknown process
 * id or a failed file write go to the NodeCallback.
 */
package com.samsung.android.camera.core2.node;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.SEFInterface;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Class for Insert/Update SEFData
 */
public class SefNode extends Node {
    /**
     * Process ids, read from the first element of the SEF_CONTROL_PROCESS pair. The buffer
     * overload handles SINGLE_BOKEH, DUAL_BOKEH and FILETER_EFFECT. The file overload handles only
     * PANORAMA. An id that the chosen overload does not handle makes it report an error.
     */
    public static final int SEF_PROCESS_PANORAMA = 1;
    public static final int SEF_PROCESS_SINGLE_BOKEH = 2;
    public static final int SEF_PROCESS_DUAL_BOKEH = 3;
    public static final int SEF_PROCESS_FILETER_EFFECT = 4;
    /**
     * Values for SefParam.option. Value 1 is also written as a bare literal in the single bokeh
     * builder, so it means the same there.
     */
    public static final int SEF_OPTION_QURAM_SEF_SAVE_WITH_DEFAULT_OPTION = 0;
    public static final int SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE = 1;
    public static final String SEF_KEYNAME_SINGLE_SHOT_JPEG_TEMPLATE = "SingleShot";
    public static final String SEF_KEYNAME_SINGLE_SHOT_BOKEH_INFO = "SingleShot_Meta_Info";
    /**
     * Key name template that is filled in with Locale.UK so the index always appears as an ASCII
     * digit. For example, index 1 gives "SingeShot_DepthMap_1".
     */
    public static final String SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP = "SingeShot_DepthMap_%d";
    /**
     * Filled in with 1 for the main JPEG entry and 2 for the sub JPEG entry, giving "DualShot_1"
     * and "DualShot_2".
     */
    public static final String SEF_KEYNAME_DUAL_SHOT_JPEG_TEMPLATE = "DualShot_%d";
    public static final String SEF_KEYNAME_DUAL_SHOT_INFO = "DualShot_Meta_Info";
    public static final String SEF_KEYNAME_DUAL_SHOT_CORE_INFO = "DualShot_Core_Info";
    public static final String SEF_KEYNAME_DUAL_SHOT_DEPTHMAP = "DualShot_DepthMap_%d";
    public static final String SEF_KEYNAME_DUAL_SHOT_EXTRA_INFO = "DualShot_Extra_Info";
    public static final String SEF_KEYNAME_DUAL_SHOT_ONLY = "DualShot_Only_Info";
    public static final String SEF_KEYNAME_DUAL_SHOT_BOKEH_INFO = "DualShot_Bokeh_Info";
    public static final String SEF_KEYNAME_DUAL_SHOT_ZOOMINOUT = "ZoomInOut_Info";
    public static final String SEF_KEYNAME_PANORAMA_SHOT_INFO = "Panorama_Shot_Info";
    public static final String SEF_KEYNAME_INTERACTIVE_PANORAMA_MP4_TEMPLATE = "Interactive_Panorama_000";
    public static final String SEF_KEYNAME_INTERACTIVE_PANORAMA_INFO = "Interactive_Panorama_Info";
    public static final String SEF_KEYNAME_PANORAMA_MOTION_MP4_TEMPLATE = "Motion_Panorama_MP4_000";
    public static final String SEF_KEYNAME_PANORAMA_MOTION_INFO = "Motion_Panorama_Info";
    public static final String SEF_DATA_PANORAMA_SHOT_INFO = "Panorama_Shot_Info";
    public static final String SEF_KEYNAME_SINGLE_RELIGHT_BOKEH_INFO = "Single_Relighting_Bokeh_Info";
    public static final String SEF_KEYNAME_DUAL_RELIGHT_BOKEH_INFO = "Dual_Relighting_Bokeh_Info";
    /**
     * Data type codes stored next to each key name. The bokeh builders swap the info codes for the
     * relight codes below when relighting applies.
     */
    public static final int SEF_SINGLE_SHOT_BOKEH_INFO = 2880;
    public static final int SEF_SINGLE_SHOT_DEPTHMAP = 2881;
    public static final int SEF_DUAL_SHOT_INFO = 2736;
    public static final int SEF_DUAL_SHOT_DEPTHMAP = 2737;
    public static final int SEF_DUAL_SHOT_ZOOMINOUT = 2738;
    public static final int SEF_DUAL_SHOT_EXTRA_INFO = 2739;
    public static final int SEF_DUAL_SHOT_CORE_INFO = 2740;
    public static final int SEF_DATA_TYPE_MOVIE_MP4 = 0x201;
    public static final int SEF_DATA_TYPE_INTERACTIVE_PANORAMA_INFO = 0x8D0;
    public static final int SEF_DATA_TYPE_PANORAMA_SHOT_INFO = 0x8E0;
    public static final int SEF_DUAL_SHOT_ZOOMINOUT_INFO = 0xAC0;
    public static final int SEF_DUAL_SHOT_ONLY = 0xAD0;
    public static final int SEF_DATA_TYPE_PANORAMA_MOTION_INFO = 0x8E1;
    public static final int SEF_DUAL_SHOT_BOKEH_INFO = 0xAE0;
    public static final int SEF_SINGLE_RELIGHT_BOKEH_INFO = 0xBC0;
    public static final int SEF_DUAL_RELIGHT_BOKEH_INFO = 0xBD0;
    /**
     * Data type code of the embedded JPEG entries. The same value 1 is also the
     * SEF_INFO_SAVE_DATA_TYPE value that marks a dual bokeh main JPEG (2 marks the sub).
     */
    public static final int SEF_IMAGE_JPEG = 1;
    /**
     * One data type shared by both filter effect entries; the two entries differ only by key name.
     */
    public static final int NON_DESTRUCTIVE_EDIT_TYPE = 0xBA1;
    public static final String RE_EDIT_PHOTOEDITOR_DATA = "PhotoEditor_Re_Edit_Data";
    public static final String ORIGINAL_PATH_HASH_KEY = "Original_Path_Hash_Key";
    private static final CLog.Tag SEF_TAG = new CLog.Tag(SefNode.class.getSimpleName());
    /**
     * Both flags are read once when the class loads, from the same floating feature string. Either
     * one being true forces the relight key name and data type for single and dual bokeh info,
     * whatever the per-capture bundle flags say.
     */
    private static final boolean BOKEH_RELIGHT_VIEWER_ONLY = FloatingFeatureUtils.getFeatureString("SEC_FLOATING_FEATURE_VISION_CONFIG_RELIGHTING_SOLUTION")
            .equals("arsoft_vieweronly.v1");
    private static final boolean BOKEH_RELIGHT_EFFECT_ONLY = FloatingFeatureUtils.getFeatureString("SEC_FLOATING_FEATURE_VISION_CONFIG_RELIGHTING_SOLUTION")
            .equals("arcsoft_effectonly.v1");
    @NonNull
    private final NodeCallback mNodeCallback;
    /**
     * State kept between dual bokeh calls. These are filled by calls that carry
     * SEF_INFO_SAVE_DATA_TYPE, read and nulled by the next call without it, and null at all other
     * times. The buffer overload is not synchronized, so the calls must arrive in order on one
     * pipeline.
     */
    private SEFInterface.SefParam mDualBokehMainSefData;
    private SEFInterface.SefParam mDualBokehSubSefData;

    /**
     * Names an SEF entry that nodes hand on in ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP (param to
     * its data): the entry's key name and data type. The constants are the map keys and are
     * compared by identity; setSefParamData gives a copy that carries the data.
     */
    public static final class SefNodeParam {
        /**
         * Single bokeh meta entries for the front and rear camera, each with its own key name and
         * data type from SEFInterface.
         */
        public static final SefNodeParam SINGLE_BOKEH_FRONT_META = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_SINGLE_SHOT_BOKEH_FRONT_INFO, SEFInterface.SEF_DATA_TYPE_SINGLE_SHOT_BOKEH_FRONT_INFO);
        public static final SefNodeParam SINGLE_BOKEH_REAR_META = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_SINGLE_SHOT_BOKEH_REAR_INFO, SEFInterface.SEF_DATA_TYPE_SINGLE_SHOT_BOKEH_REAR_INFO);
        public static final SefNodeParam SINGLE_BOKEH_RELIGHT_BOKEH_FRONT_INFO = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_SINGLE_RELIGHT_BOKEH_FRONT_INFO, SEFInterface.SEF_DATA_TYPE_SINGLE_RELIGHT_BOKEH_FRONT_INFO);
        public static final SefNodeParam SINGLE_BOKEH_RELIGHT_BOKEH_REAR_INFO = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_SINGLE_RELIGHT_BOKEH_REAR_INFO, SEFInterface.SEF_DATA_TYPE_SINGLE_RELIGHT_BOKEH_REAR_INFO);
        /**
         * Depth map slots 1 to 4 share one data type and differ only in the index formatted into
         * the key name.
         */
        public static final SefNodeParam SINGLE_BOKEH_DEPTH_MAP = singleShotDepthMap(1);
        public static final SefNodeParam SINGLE_BOKEH_SW_DEPTH_MAP = singleShotDepthMap(2);
        public static final SefNodeParam SINGLE_BOKEH_HW_DEPTH_MAP = singleShotDepthMap(3);
        public static final SefNodeParam SINGLE_BOKEH_MATTE_MAP = singleShotDepthMap(4);
        public static final SefNodeParam DUAL_BOKEH_META = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_DUAL_SHOT_INFO, SEFInterface.SEF_DATA_TYPE_DUAL_SHOT_INFO);
        public static final SefNodeParam DUAL_BOKEH_RELIGHT_BOKEH_INFO = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_DUAL_RELIGHT_BOKEH_INFO, SEFInterface.SEF_DATA_TYPE_DUAL_RELIGHT_BOKEH_INFO);
        /**
         * Dual depth map slots 1, 3 and 4; slot 2 has no constant here.
         */
        public static final SefNodeParam DUAL_BOKEH_DEPTH_MAP = dualShotDepthMap(1);
        public static final SefNodeParam DUAL_BOKEH_TOF = dualShotDepthMap(3);
        public static final SefNodeParam DUAL_BOKEH_CONFIDENCE = dualShotDepthMap(4);
        public static final SefNodeParam DUAL_BOKEH_EXTRA = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_DUAL_SHOT_EXTRA_INFO, SEFInterface.SEF_DATA_TYPE_DUAL_SHOT_EXTRA_INFO);
        public static final SefNodeParam DUAL_BOKEH_CORE_INFO = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_DUAL_SHOT_CORE_INFO, SEFInterface.SEF_DATA_TYPE_DUAL_SHOT_CORE_INFO);
        public static final SefNodeParam DUAL_BOKEH_RELIGHT_EXTRA_INFO = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_DUAL_SHOT_RELIGHT_EXTRA_INFO, SEFInterface.SEF_DATA_TYPE_DUAL_SHOT_RELIGHT_EXTRA_INFO);
        /**
         * Main and sub JPEG entries that carry the same data type and differ only in index 1 or 2
         * in the key name.
         */
        public static final SefNodeParam DUAL_BOKEH_JPEG_MAIN = new SefNodeParam(
                String.format(Locale.UK, SEFInterface.SEF_KEY_NAME_DUAL_SHOT_JPEG_TEMPLATE, 1), SEFInterface.SEF_DATA_TYPE_IMAGE_JPEG);
        public static final SefNodeParam DUAL_BOKEH_JPEG_SUB = new SefNodeParam(
                String.format(Locale.UK, SEFInterface.SEF_KEY_NAME_DUAL_SHOT_JPEG_TEMPLATE, 2), SEFInterface.SEF_DATA_TYPE_IMAGE_JPEG);
        public static final SefNodeParam PANORAMA_SHOT_INFO = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_PANORAMA_SHOT_INFO, SEFInterface.SEF_DATA_TYPE_PANORAMA_SHOT_INFO);
        public static final SefNodeParam PANORAMA_CAPTURE_MODE_INFO = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_CAMERA_CAPTURE_MODE_INFO, SEFInterface.SEF_DATA_TYPE_CAMERA_CAPTURE_MODE_INFO);
        public static final SefNodeParam NON_DESTRUCTION_DATA = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_RE_EDIT_PHOTO_EDITOR_DATA, SEFInterface.SEF_DATA_TYPE_NON_DESTRUCTIVE_EDIT_TYPE);
        public static final SefNodeParam NON_DESTRUCTION_HASH = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_ORIGINAL_PATH_HASH_KEY, SEFInterface.SEF_DATA_TYPE_NON_DESTRUCTIVE_EDIT_TYPE);
        public static final SefNodeParam FILTER_COPY_AVAILABLE_EDIT_VALUE = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_COPY_AVAILABLE_EDIT_INFO, SEFInterface.SEF_DATA_TYPE_COPY_AVAILABLE_EDIT_TYPE);
        public static final SefNodeParam WATERMARK_DATA = new SefNodeParam(
                SEFInterface.SEF_KEY_NAME_WATERMARK_INFO, SEFInterface.SEF_DATA_TYPE_WATERMARK_INFO);

        /**
         * The key name, data type and payload passed unchanged to createSefParam. mData is null on
         * the shared constants.
         */
        private final String mSefName;
        private final int mDataType;
        private final byte[] mData;

        /**
         * Used for the static constants, which carry no payload.
         */
        private SefNodeParam(String sefName, int dataType) {
            this(sefName, dataType, null);
        }

        private SefNodeParam(String sefName, int dataType, byte[] data) {
            mSefName = sefName;
            mDataType = dataType;
            mData = data;
        }

        /**
         * Builds a single shot depth map constant whose key name is the SEFInterface template
         * formatted with index under Locale.UK.
         */
        private static SefNodeParam singleShotDepthMap(int index) {
            return new SefNodeParam(String.format(Locale.UK, SEFInterface.SEF_KEY_NAME_SINGLE_SHOT_DEPTH_MAP, index),
                    SEFInterface.SEF_DATA_TYPE_SINGLE_SHOT_DEPTH_MAP);
        }

        /**
         * Same as singleShotDepthMap, but with the dual shot template and data type.
         */
        private static SefNodeParam dualShotDepthMap(int index) {
            return new SefNodeParam(String.format(Locale.UK, SEFInterface.SEF_KEY_NAME_DUAL_SHOT_DEPTH_MAP, index),
                    SEFInterface.SEF_DATA_TYPE_DUAL_SHOT_DEPTH_MAP);
        }

        /**
         * Returns a copy of this param that carries data; the constant itself stays empty.
         */
        public SefNodeParam setSefParamData(byte[] data) {
            return new SefNodeParam(mSefName, mDataType, data);
        }

        /**
         * Converts to the SEFInterface form, passing the stored name, payload and type in that
         * argument order. On a constant without setSefParamData the payload is null.
         */
        public SEFInterface.SefParam createSefParam() {
            return new SEFInterface.SefParam(mSefName, mData, mDataType);
        }

        /**
         * Returns the key name, so that logs and map dumps show the entry name.
         */
        @Override
        public String toString() {
            return mSefName;
        }
    }

    /**
     * Fails at construction through ConditionChecker if callback is null, because every error path
     * calls mNodeCallback.onError().
     */
    public SefNode(@NonNull NodeCallback callback) {
        super(170, SEF_TAG, false);
        ConditionChecker.checkNotNull(callback, "callback");

        mNodeCallback = callback;
    }

    /**
     * Returns the input unchanged when no control pair is present. Returns null after onError for
     * an unknown id. Otherwise returns whatever the chosen builder returns; that is null for a
     * dual bokeh call that only stores a JPEG.
     */
    @Override
    public ImageBuffer processPicture(@NonNull ImageBuffer imageBuffer, @NonNull ExtraBundle extraBundle) {
        CLog.i(SEF_TAG, "processPicture E for ImageBuffer");

        // The map keys are small ints from 0 upward, and each builder reads them by fixed
        // position.
        Pair<Integer, Map<Integer, byte[]>> SEFInfo
                = extraBundle.get(ExtraBundle.SEF_CONTROL_PROCESS);
        if (extraBundle.get(ExtraBundle.SEF_CONTROL_PROCESS) == null) {
            CLog.i(SEF_TAG, "processPicture X : failed - there is no sef control process");
            return imageBuffer;
        }
        ImageBuffer buffer;
        // PANORAMA (1) is not a case here, so a panorama id on a buffer falls to default and is
        // reported as an error.
        switch (SEFInfo.first) {
            case SEF_PROCESS_SINGLE_BOKEH:
                buffer = processSingleBokehSefProcess(imageBuffer, SEFInfo.second, extraBundle);
                break;
            case SEF_PROCESS_DUAL_BOKEH:
                buffer = processDualBokehSefProcess(imageBuffer, SEFInfo.second, extraBundle);
                break;
            case SEF_PROCESS_FILETER_EFFECT:
                buffer = processFilterEffectSefProcess(imageBuffer, SEFInfo.second);
                break;
            default:
                CLog.e(SEF_TAG, "processPicture X: failed due to invalid sef processID(%d)",
                        SEFInfo.first);
                mNodeCallback.onError();
                return null;

        }
        // Clears the shared map after a builder has used it, so its byte arrays are not kept for a
        // later capture. The null guard allows a pair without a map.
        Optional.ofNullable(SEFInfo.second).ifPresent(Map::clear);
        CLog.i(SEF_TAG, "processPicture X");
        return buffer;

    }

    /**
     * File counterpart of the buffer overload; this method is synchronized. It accepts only
     * PANORAMA, and the panorama entry is written into the file on disk rather than into a buffer.
     */
    @Override
    public synchronized ImageFile processPicture(@NonNull ImageFile imageFile, @NonNull ExtraBundle extraBundle) {
        CLog.i(SEF_TAG, "processPicture E for ImageFile");

        Pair<Integer, Map<Integer, byte[]>> SEFInfo
                = extraBundle.get(ExtraBundle.SEF_CONTROL_PROCESS);
        if (extraBundle.get(ExtraBundle.SEF_CONTROL_PROCESS) == null) {
            CLog.i(SEF_TAG, "processPicture X : failed - there is no sef control process");
            return imageFile;
        }
        ImageFile file;
        switch (SEFInfo.first) {
            case SEF_PROCESS_PANORAMA:
                // The process id is passed only so that failure logs can name it.
                file = processPanorama(imageFile, SEFInfo.first);
                break;
            default:
                CLog.e(SEF_TAG, "processPicture X: failed due to invalid sef processID(%d)",
                        SEFInfo.first);
                mNodeCallback.onError();
                return null;
        }
        // Unlike the buffer overload, this clear has no null guard, so the pair here must carry a
        // map.
        SEFInfo.second.clear();
        CLog.i(SEF_TAG, "processPicture X");
        return file;
    }

    /**
     * Attaches non-destructive edit data as two entries: map key 0 under RE_EDIT_PHOTOEDITOR_DATA
     * and key 1 under ORIGINAL_PATH_HASH_KEY. With fewer than two map entries, the input comes
     * back unchanged and nothing is added.
     */
    private ImageBuffer processFilterEffectSefProcess(ImageBuffer imageBuffer, Map<Integer, byte[]> sefInfo) {
        ImageBuffer buffer;
        CLog.i(SEF_TAG, "processFilterEffectSefProcess sefInfo size = " + sefInfo.size());
        // Only the entry count is checked here. The values are read by keys 0 and 1 below, so
        // those keys must be the ones present.
        if (sefInfo.size() < 2) {
            return imageBuffer;
        }
        List<SEFInterface.SefParam> sefParamList = new ArrayList<>();

        SEFInterface.SefParam sefParam1 = new SEFInterface.SefParam();
        sefParam1.sefName = RE_EDIT_PHOTOEDITOR_DATA;
        sefParam1.dataType = NON_DESTRUCTIVE_EDIT_TYPE;
        sefParam1.data = sefInfo.get(0);
        sefParamList.add(sefParam1);
        CLog.i(SEF_TAG, "processFilterEffectSefProcess - original json");

        SEFInterface.SefParam sefParam2 = new SEFInterface.SefParam();
        sefParam2.sefName = ORIGINAL_PATH_HASH_KEY;
        sefParam2.dataType = NON_DESTRUCTIVE_EDIT_TYPE;
        sefParam2.data = sefInfo.get(1);
        sefParamList.add(sefParam2);
        CLog.i(SEF_TAG, "processFilterEffectSefProcess - hash");

        // The entries are added in list order, edit data first and hash second.
        buffer = SEFInterface.addData(imageBuffer, sefParamList);
        return buffer;
    }

    /**
     * Marks a saved panorama file by writing a Panorama_Shot_Info entry in place. Returns the same
     * ImageFile on success, or null when the write fails or its arguments are rejected.
     */
    private ImageFile processPanorama(ImageFile imageFile, int processId) {
        try {
            SEFInterface.SefParam sefParamPanoramaShot = new SEFInterface.SefParam();
            sefParamPanoramaShot.sefName = SEF_DATA_PANORAMA_SHOT_INFO;
            // The payload is the entry's own name encoded in the platform default charset, not
            // data from the map.
            sefParamPanoramaShot.data = SEF_DATA_PANORAMA_SHOT_INFO.getBytes(Charset.defaultCharset());
            sefParamPanoramaShot.dataType = SEF_DATA_TYPE_PANORAMA_SHOT_INFO;
            sefParamPanoramaShot.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
            sefParamPanoramaShot.dstFileName = imageFile.getAbsolutePath();

            // saveSefDataToFile has already called onError when addData returned 0, so this branch
            // only returns null.
            if (!saveSefDataToFile(sefParamPanoramaShot, processId)) {
                return null;
            }

        } catch (IllegalArgumentException e) {
            // Catches an IllegalArgumentException thrown while building or saving the entry, and
            // turns it into a callback error and a null result.
            CLog.e(SEF_TAG, "processPicture fail - sef processID(%d), %s", processId, e);
            mNodeCallback.onError();
            return null;
        }

        return imageFile;
    }

    /**
     * Builds the single bokeh list: key 0 is the meta info, key 1 is the JPEG, and keys 2 to 9 are
     * optional depth maps. Returns the input unchanged when the map is null or has fewer than two
     * entries.
     */
    private ImageBuffer processSingleBokehSefProcess(ImageBuffer imgBuf,
                                                     Map<Integer, byte[]> sefInfo, ExtraBundle extraBundle) {
        ImageBuffer buffer;
        List<SEFInterface.SefParam> sefParamList = new ArrayList<>();

        if (sefInfo == null || sefInfo.size() < 2) {
            CLog.e(SEF_TAG, "processBokehSpecialSefProcess fail - invalid arguments");
            return imgBuf;
        }
        /* SINGLE BOKEH SEF INFO */
        SEFInterface.SefParam sefParamMeta = new SEFInterface.SefParam();
        // This entry must stay first in the list, because the relight step below reads index 0 and
        // overwrites its name and type.
        sefParamMeta.sefName = SEF_KEYNAME_SINGLE_SHOT_BOKEH_INFO;
        sefParamMeta.dataType = SEF_SINGLE_SHOT_BOKEH_INFO;
        sefParamMeta.data = sefInfo.get(0);
        // The literal 1 equals SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE. Every entry in this method
        // uses that same option.
        sefParamMeta.option = 1;
        sefParamList.add(sefParamMeta);

        /* SINGLE BOKEH JPEG IMAGE INFO */
        SEFInterface.SefParam sefParamJpeg = new SEFInterface.SefParam();
        // The single bokeh JPEG uses the plain "SingleShot" name with no index.
        sefParamJpeg.sefName = SEF_KEYNAME_SINGLE_SHOT_JPEG_TEMPLATE;
        sefParamJpeg.dataType = SEF_IMAGE_JPEG;
        sefParamJpeg.data = sefInfo.get(1);
        sefParamJpeg.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
        sefParamList.add(sefParamJpeg);

        /* SINGLE BOKEH DEPTH MAPS (map keys 2..9 -> depth map index 1..8) */
        if (sefInfo.get(2) != null) {
            SEFInterface.SefParam sefParamDepthMap = new SEFInterface.SefParam();
            sefParamDepthMap.sefName = String.format(Locale.UK, SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP, 1);
            sefParamDepthMap.dataType = SEF_SINGLE_SHOT_DEPTHMAP;
            sefParamDepthMap.data = sefInfo.get(2);
            sefParamDepthMap.option = 1;
            sefParamList.add(sefParamDepthMap);
        }

        if (sefInfo.get(3) != null) {
            SEFInterface.SefParam sefParamDepthMap = new SEFInterface.SefParam();
            sefParamDepthMap.sefName = String.format(Locale.UK, SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP, 2);
            sefParamDepthMap.dataType = SEF_SINGLE_SHOT_DEPTHMAP;
            sefParamDepthMap.data = sefInfo.get(3);
            sefParamDepthMap.option = 1;
            sefParamList.add(sefParamDepthMap);
        }

        if (sefInfo.get(4) != null) {
            SEFInterface.SefParam sefParamDepthMap = new SEFInterface.SefParam();
            sefParamDepthMap.sefName = String.format(Locale.UK, SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP, 3);
            sefParamDepthMap.dataType = SEF_SINGLE_SHOT_DEPTHMAP;
            sefParamDepthMap.data = sefInfo.get(4);
            sefParamDepthMap.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
            sefParamList.add(sefParamDepthMap);
        }

        if (sefInfo.get(5) != null) {
            SEFInterface.SefParam sefParamDepthMap = new SEFInterface.SefParam();
            sefParamDepthMap.sefName = String.format(Locale.UK, SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP, 4);
            sefParamDepthMap.dataType = SEF_SINGLE_SHOT_DEPTHMAP;
            sefParamDepthMap.data = sefInfo.get(5);
            sefParamDepthMap.option = 1;
            sefParamList.add(sefParamDepthMap);
        }

        if (sefInfo.get(6) != null) {
            SEFInterface.SefParam sefParamDepthMap = new SEFInterface.SefParam();
            sefParamDepthMap.sefName = String.format(Locale.UK, SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP, 5);
            sefParamDepthMap.dataType = SEF_SINGLE_SHOT_DEPTHMAP;
            sefParamDepthMap.data = sefInfo.get(6);
            sefParamDepthMap.option = 1;
            sefParamList.add(sefParamDepthMap);
        }

        if (sefInfo.get(7) != null) {
            SEFInterface.SefParam sefParamDepthMap = new SEFInterface.SefParam();
            sefParamDepthMap.sefName = String.format(Locale.UK, SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP, 6);
            sefParamDepthMap.dataType = SEF_SINGLE_SHOT_DEPTHMAP;
            sefParamDepthMap.data = sefInfo.get(7);
            sefParamDepthMap.option = 1;
            sefParamList.add(sefParamDepthMap);
        }

        if (sefInfo.get(8) != null) {
            SEFInterface.SefParam sefParamDepthMap = new SEFInterface.SefParam();
            sefParamDepthMap.sefName = String.format(Locale.UK, SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP, 7);
            sefParamDepthMap.dataType = SEF_SINGLE_SHOT_DEPTHMAP;
            sefParamDepthMap.data = sefInfo.get(8);
            sefParamDepthMap.option = 1;
            sefParamList.add(sefParamDepthMap);
        }

        if (sefInfo.get(9) != null) {
            SEFInterface.SefParam sefParamDepthMap = new SEFInterface.SefParam();
            sefParamDepthMap.sefName = String.format(Locale.UK, SEF_KEYNAME_SINGLE_SHOT_DEPTHMAP, 8);
            sefParamDepthMap.dataType = SEF_SINGLE_SHOT_DEPTHMAP;
            sefParamDepthMap.data = sefInfo.get(9);
            sefParamDepthMap.option = 1;
            sefParamList.add(sefParamDepthMap);
        }

        // Index 0 is always sefParamMeta, because it is the first add, so only its name and type
        // change here; its data stays the map key 0 bytes.
        SEFInterface.SefParam sefParamRelightInfo = sefParamList.get(0);
        // Objects.equals treats a missing flag (null) as false. A capture without
        // SINGLE_BOKEH_INFO_RELIGHT_SUPPORTED therefore keeps the plain bokeh info, unless a
        // feature flag is set.
        if (Objects.equals(extraBundle.get(ExtraBundle.SINGLE_BOKEH_INFO_RELIGHT_SUPPORTED), true)
                || BOKEH_RELIGHT_VIEWER_ONLY || BOKEH_RELIGHT_EFFECT_ONLY) {
            sefParamRelightInfo.dataType = SEF_SINGLE_RELIGHT_BOKEH_INFO;
            sefParamRelightInfo.sefName = SEF_KEYNAME_SINGLE_RELIGHT_BOKEH_INFO;

            // Records the data type actually used for the info entry in the bundle, so later code
            // can find the entry that was written.
            extraBundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, SEF_SINGLE_RELIGHT_BOKEH_INFO);
        } else {
            sefParamRelightInfo.dataType = SEF_SINGLE_SHOT_BOKEH_INFO;
            sefParamRelightInfo.sefName = SEF_KEYNAME_SINGLE_SHOT_BOKEH_INFO;

            extraBundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, SEF_SINGLE_SHOT_BOKEH_INFO);
        }

        // Returns the buffer that SEFInterface.addData produces with all entries in list order.
        buffer = SEFInterface.addData(imgBuf, sefParamList);
        return buffer;
    }

    /**
     * Runs in two modes. If SEF_INFO_SAVE_DATA_TYPE is set, it copies the buffer into the main (1)
     * or sub (2) field and returns null. Any other value stores nothing but still returns null.
     * Without that key, it builds the info entries, appends any stored JPEGs, writes them all into
     * imgBuf and clears the fields. On that path the map must be non-null, because size() is
     * called on it.
     */
    @Nullable
    private ImageBuffer processDualBokehSefProcess(ImageBuffer imgBuf, Map<Integer, byte[]> sefInfo, ExtraBundle extraBundle) {
        CLog.i(SEF_TAG, "processDualBokehSefProcess");
        // The key is absent (null) on the final call, which is what sends control to the
        // list-building path.
        Integer dataTypeToSave = extraBundle.get(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE);
        if (dataTypeToSave != null) {
            CLog.i(SEF_TAG, "processDualBokehSefProcess dataTypeToSave = " + dataTypeToSave);

            // Save divided SEFData to local SEFData.
            if (dataTypeToSave == SEF_IMAGE_JPEG) {
                // Replaces any earlier main JPEG that was not yet used; only the most recent one
                // per slot is appended.
                mDualBokehMainSefData = new SEFInterface.SefParam();
                mDualBokehMainSefData.sefName = String.format(Locale.UK,
                        SEF_KEYNAME_DUAL_SHOT_JPEG_TEMPLATE, 1);
                mDualBokehMainSefData.dataType = SEF_IMAGE_JPEG;
                // The copy is sized by capacity(), so it takes the whole backing storage, not just
                // a remaining window.
                mDualBokehMainSefData.data = new byte[imgBuf.capacity()];
                imgBuf.get(mDualBokehMainSefData.data);
                mDualBokehMainSefData.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
            } else if (dataTypeToSave == 2) {
                mDualBokehSubSefData = new SEFInterface.SefParam();
                mDualBokehSubSefData.sefName = String.format(Locale.UK,
                        SEF_KEYNAME_DUAL_SHOT_JPEG_TEMPLATE, 2);
                mDualBokehSubSefData.dataType = SEF_IMAGE_JPEG;
                mDualBokehSubSefData.data = new byte[imgBuf.capacity()];
                imgBuf.get(mDualBokehSubSefData.data);
                mDualBokehSubSefData.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
            }
            // Do not create ImageBuffer in here.
            return null;
        }

        // Built in this order: DOF meta, depth map 1, extra info, then optional TOF, confidence,
        // core info and AI mask, and finally the stored main and sub JPEGs.
        List<SEFInterface.SefParam> sefParamList = new ArrayList<>();

        /* DUALSHOT SEF INFO */
        if (sefInfo.size() >= 3) {
            /* DUALSHOT DOF METADATA */
            SEFInterface.SefParam sefParamMeta = new SEFInterface.SefParam();
            // Keys 0 to 2 are added unconditionally once the map has three or more entries, even
            // if one of their values is null.
            sefParamMeta.sefName = SEF_KEYNAME_DUAL_SHOT_INFO;
            sefParamMeta.dataType = SEF_DUAL_SHOT_INFO;
            sefParamMeta.data = sefInfo.get(0);
            sefParamMeta.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
            sefParamList.add(sefParamMeta);
            CLog.i(SEF_TAG, "processDualBokehSefProcess : 1.dof metadata");

            /* DUALSHOT DEPTHMAP */
            SEFInterface.SefParam sefParamDepth = new SEFInterface.SefParam();
            // Depth map key names are indexed by role rather than by map key: map key 1 gives
            // index 1, key 3 gives index 3, key 4 gives index 4, and key 6 gives index 5.
            sefParamDepth.sefName = String.format(Locale.UK, SEF_KEYNAME_DUAL_SHOT_DEPTHMAP, 1);
            sefParamDepth.dataType = SEF_DUAL_SHOT_DEPTHMAP;
            sefParamDepth.data = sefInfo.get(1);
            sefParamDepth.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
            sefParamList.add(sefParamDepth);
            CLog.i(SEF_TAG, "processDualBokehSefProcess : 2.depth metadata");

            /* DUALSHOT EXTRA INFO */
            SEFInterface.SefParam sefParamExtra = new SEFInterface.SefParam();
            sefParamExtra.sefName = SEF_KEYNAME_DUAL_SHOT_EXTRA_INFO;
            sefParamExtra.dataType = SEF_DUAL_SHOT_EXTRA_INFO;
            sefParamExtra.data = sefInfo.get(2);
            sefParamExtra.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
            sefParamList.add(sefParamExtra);
            CLog.i(SEF_TAG, "processDualBokehSefProcess : 3.extra metadata");

            /* DUALSHOT tof depth data*/
            if (sefInfo.get(3) != null) {
                SEFInterface.SefParam sefParamToF = new SEFInterface.SefParam();
                sefParamToF.sefName = String.format(Locale.UK, SEF_KEYNAME_DUAL_SHOT_DEPTHMAP, 3);
                sefParamToF.dataType = SEF_DUAL_SHOT_DEPTHMAP;
                sefParamToF.data = sefInfo.get(3);
                sefParamToF.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
                sefParamList.add(sefParamToF);
                CLog.i(SEF_TAG, "processDualBokehSefProcess : 4.tof depth data");
            }

            /* DUALSHOT CONFIDENCE DATA*/
            if (sefInfo.get(4) != null) {
                SEFInterface.SefParam sefParamConfidence = new SEFInterface.SefParam();
                sefParamConfidence.sefName = String.format(Locale.UK, SEF_KEYNAME_DUAL_SHOT_DEPTHMAP, 4);
                sefParamConfidence.dataType = SEF_DUAL_SHOT_DEPTHMAP;
                sefParamConfidence.data = sefInfo.get(4);
                sefParamConfidence.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
                sefParamList.add(sefParamConfidence);
                CLog.i(SEF_TAG, "processDualBokehSefProcess : 5.confidence data");
            }

            /* DUALSHOT CORE INFO DATA*/
            if (sefInfo.get(5) != null) {
                SEFInterface.SefParam sefParamCoreInfo = new SEFInterface.SefParam();
                sefParamCoreInfo.sefName = SEF_KEYNAME_DUAL_SHOT_CORE_INFO;
                sefParamCoreInfo.dataType = SEF_DUAL_SHOT_CORE_INFO;
                sefParamCoreInfo.data = sefInfo.get(5);
                sefParamCoreInfo.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
                sefParamList.add(sefParamCoreInfo);
                CLog.i(SEF_TAG, "processDualBokehSefProcess : 6.core info data");
            }

            /* AIMASKMAP DATA*/
            if (sefInfo.get(6) != null) {
                // The AI mask shares the dual depth map data type, and is told apart only by index
                // 5 in its name.
                SEFInterface.SefParam sefParamAIMask = new SEFInterface.SefParam();
                sefParamAIMask.sefName = String.format(Locale.UK, SEF_KEYNAME_DUAL_SHOT_DEPTHMAP, 5);
                sefParamAIMask.dataType = SEF_DUAL_SHOT_DEPTHMAP;
                sefParamAIMask.data = sefInfo.get(6);
                sefParamAIMask.option = SEF_OPTION_QURAM_SEF_SAVE_WITH_UPDATE;
                sefParamList.add(sefParamAIMask);
                CLog.i(SEF_TAG, "processDualBokehSefProcess : 7.AI mask map data");
            }

            // Index 0 is the DOF meta entry added first in this block, so it is relabelled the
            // same way as in the single bokeh case, using DUAL_BOKEH_INFO_RELIGHT_SUPPORTED.
            SEFInterface.SefParam sefParamRelightInfo = sefParamList.get(0);
            if (Objects.equals(extraBundle.get(ExtraBundle.DUAL_BOKEH_INFO_RELIGHT_SUPPORTED), true)
                    || BOKEH_RELIGHT_VIEWER_ONLY || BOKEH_RELIGHT_EFFECT_ONLY) {
                sefParamRelightInfo.dataType = SEF_DUAL_RELIGHT_BOKEH_INFO;
                sefParamRelightInfo.sefName = SEF_KEYNAME_DUAL_RELIGHT_BOKEH_INFO;

                extraBundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, SEF_DUAL_RELIGHT_BOKEH_INFO);
            } else {
                sefParamRelightInfo.dataType = SEF_DUAL_SHOT_INFO;
                sefParamRelightInfo.sefName = SEF_KEYNAME_DUAL_SHOT_INFO;

                extraBundle.put(ExtraBundle.BOKEH_INFO_SEF_TYPE, SEF_DUAL_SHOT_INFO);
            }
        }

        /* APPEND PREVIOUSLY SAVED MAIN/SUB JPEG SEFDATA */
        if (mDualBokehMainSefData != null) {
            // The stored JPEGs are appended even when the map had fewer than three entries. In
            // that case they may be the only entries in the list, or the list may be empty if none
            // were stored.
            CLog.i(SEF_TAG, "processDualBokehSefProcess : Main Sef Data (size : "
                    + mDualBokehMainSefData.data.length + "byte)");
            sefParamList.add(mDualBokehMainSefData);
        }
        if (mDualBokehSubSefData != null) {
            CLog.i(SEF_TAG, "processDualBokehSefProcess : Sub Sef Data (size : "
                    + mDualBokehSubSefData.data.length + "byte)");
            sefParamList.add(mDualBokehSubSefData);
        }

        // The stored JPEGs must be in the list before this call, because the fields are cleared
        // straight after it.
        ImageBuffer buffer = SEFInterface.addData(imgBuf, sefParamList);

        // Drops the byte arrays and the fields together after use, so a stored JPEG is attached to
        // one final image only and the next capture starts empty.
        if (mDualBokehMainSefData != null) {
            mDualBokehMainSefData.data = null;
            mDualBokehMainSefData = null;
        }
        if (mDualBokehSubSefData != null) {
            mDualBokehSubSefData.data = null;
            mDualBokehSubSefData = null;
        }

        return buffer;
    }

    /**
     * Writes one entry directly into the file named by dstFileName. It returns false without a
     * callback when sefParam, dstFileName, sefName or data is null. It returns false after onError
     * when SEFInterface.addData returns 0, and true for any other return value.
     */
    private boolean saveSefDataToFile(@Nullable SEFInterface.SefParam sefParam, int processId) {

        CLog.i(SEF_TAG, "saveSefDataToFile");

        if (sefParam == null) {
            CLog.e(SEF_TAG, "sefParam is null");
            return false;
        }
        if (sefParam.dstFileName == null) {
            CLog.e(SEF_TAG, "sefParam.dstFileName is null");
            return false;
        }
        if (sefParam.sefName == null) {
            CLog.e(SEF_TAG, "sefParam.sefName is null");
            return false;
        }
        if (sefParam.data == null) {
            CLog.e(SEF_TAG, "sefParam.data is null");
            return false;
        }

        // Only a return value of 0 counts as failure here; no other return value is checked.
        if (SEFInterface.addData(new File(sefParam.dstFileName), sefParam.sefName,
                sefParam.data, sefParam.dataType) == 0) {
            CLog.e(SEF_TAG, "processPicture fail - sef processID(%d), saveSefDataToFile fail",
                    processId);
            mNodeCallback.onError();
            return false;
        }
        return true;
    }

    /**
     * Receives failures: an unknown process id, a rejected panorama argument, or a file write that
     * returned 0.
     */
    public interface NodeCallback {
        void onError();
    }

}
