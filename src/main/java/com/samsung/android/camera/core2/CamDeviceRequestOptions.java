/*
 * Records the options and stream requests of a CamDevice request and renders them as a one-line
 * log string. It keeps a map of capture request keys to values, flags for preview, thumbnail and
 * picture depth, and a set of PictureRequestType values. Each of those values names a capture
 * frame, a picture format and an image reader handler type. toString() walks these in a fixed
 * order: the options, then PREV, the picture types, THUMB and PIC_DEPTH.
 */
package com.samsung.android.camera.core2;

import android.hardware.camera2.CaptureRequest;

import com.samsung.android.camera.core2.CamDevice.ImageReaderHandlerType;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StringUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A class for {@link CamDevice} to define state of request options.
 */
public class CamDeviceRequestOptions {
    private static final CLog.Tag TAG = new CLog.Tag("CamDeviceRequestOptions");
    private Map<CaptureRequest.Key, Object> mOptions = new HashMap<>();

    /**
     * EnumSet iterates in declaration order, so toString() lists picture types from FIRST_COMP to
     * FOURTH_RAW whatever order they were added in.
     */
    private EnumSet<PictureRequestType> mPictureRequestTypeSet = EnumSet.noneOf(PictureRequestType.class);
    private boolean mIsThumbnailRequested;
    /**
     * Each type is written with a leading comma and space, so it can follow either the options
     * text or the word empty.
     */
    static void appendPictureTypeTo(StringBuilder sb, PictureRequestType picType) {
        sb.append(String.format(Locale.UK, ", %s", picType));
    }
    public boolean isPicTypeRequested(PictureRequestType picType) {
        return mPictureRequestTypeSet.contains(picType);
    }

    private boolean mIsPicDepthRequested;


    private boolean mIsPreviewRequested;

    public boolean isThumbnailRequested() {
        return mIsThumbnailRequested;
    }

    /**
     * Each constant ties one of four frames to one of three formats (compressed, uncompressed,
     * raw) and to the matching ImageReaderHandlerType, giving twelve combinations.
     */
    public enum PictureRequestType {
        // Capture first frame
        FIRST_COMP(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.COMP, ImageReaderHandlerType.FIRST_COMPRESSED_PICTURE),
        FIRST_UN_COMP(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.UN_COMP, ImageReaderHandlerType.FIRST_UNCOMPRESSED_PICTURE),
        FIRST_RAW(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.RAW, ImageReaderHandlerType.FIRST_RAW_PICTURE),

        // Capture second frame
        SECOND_COMP(PictureDataInfo.PicType.SECOND, PictureDataInfo.PicFormat.COMP, ImageReaderHandlerType.SECOND_COMPRESSED_PICTURE),
        SECOND_UN_COMP(PictureDataInfo.PicType.SECOND, PictureDataInfo.PicFormat.UN_COMP, ImageReaderHandlerType.SECOND_UNCOMPRESSED_PICTURE),
        SECOND_RAW(PictureDataInfo.PicType.SECOND, PictureDataInfo.PicFormat.RAW, ImageReaderHandlerType.SECOND_RAW_PICTURE),

        // Capture third frame
        THIRD_COMP(PictureDataInfo.PicType.THIRD, PictureDataInfo.PicFormat.COMP, ImageReaderHandlerType.THIRD_COMPRESSED_PICTURE),
        THIRD_UN_COMP(PictureDataInfo.PicType.THIRD, PictureDataInfo.PicFormat.UN_COMP, ImageReaderHandlerType.THIRD_UNCOMPRESSED_PICTURE),
        THIRD_RAW(PictureDataInfo.PicType.THIRD, PictureDataInfo.PicFormat.RAW, ImageReaderHandlerType.THIRD_RAW_PICTURE),

        // Capture fourth frame
        FOURTH_COMP(PictureDataInfo.PicType.FOURTH, PictureDataInfo.PicFormat.COMP, ImageReaderHandlerType.FOURTH_COMPRESSED_PICTURE),
        FOURTH_UN_COMP(PictureDataInfo.PicType.FOURTH, PictureDataInfo.PicFormat.UN_COMP, ImageReaderHandlerType.FOURTH_UNCOMPRESSED_PICTURE),
        FOURTH_RAW(PictureDataInfo.PicType.FOURTH, PictureDataInfo.PicFormat.RAW, ImageReaderHandlerType.FOURTH_RAW_PICTURE),;

        private final PictureDataInfo.PicType picType;
        private final PictureDataInfo.PicFormat picFormat;
        private final ImageReaderHandlerType imageReaderHandlerType;

        PictureRequestType(PictureDataInfo.PicType picType, PictureDataInfo.PicFormat picFormat, ImageReaderHandlerType type) {
            this.picType = picType;
            this.picFormat = picFormat;
            this.imageReaderHandlerType = type;
        }

        public PictureDataInfo.PicFormat getPicFormat() {
            return this.picFormat;
        }

        public PictureDataInfo.PicType getPicType() {
            return this.picType;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An empty map prints 'empty', so the flag and type suffixes always have text before their
        // leading comma. For example, no options, a preview request and FIRST_COMP give 'empty,
        // PREV, FIRST_COMP'.
        if (mOptions.isEmpty()) {
            sb.append("empty");
        } else {
            for (Map.Entry<CaptureRequest.Key, Object> e : mOptions.entrySet()) {
                // Only the last dot-separated segment of the key name is shown, so
                // android.control.aeMode prints as aeMode.
                String[] keyFormat = e.getKey().getName().split("\\.");
                Object v = e.getValue();
                // Float, Boolean and array values, among others, take this branch and are printed
                // through StringUtils.deepToString only.
                if (v.getClass().isArray() || !(v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte)) {
                    sb.append(String.format(Locale.UK, "(%s : %s), ", keyFormat[keyFormat.length - 1], StringUtils.deepToString(e.getValue())));
                } else {
                    // Integral values also print in hex, for example 3 becomes "(aeMode : 3[0x3])".
                    // Other values take the branch above because %X cannot format them.
                    sb.append(String.format(Locale.UK, "(%s : %s[0x%X]), ", keyFormat[keyFormat.length - 1], StringUtils.deepToString(e.getValue()), e.getValue()));
                }
            }
            // Removes the ', ' left after the last entry. This runs only when at least one entry
            // was appended, so the length is at least two.
            sb.delete(sb.length() - 2, sb.length());
        }
        if (mIsPreviewRequested) {
            sb.append(", PREV");
        }
        mPictureRequestTypeSet.forEach(picType -> appendPictureTypeTo(sb, picType));
        if (mIsThumbnailRequested) {
            sb.append(", THUMB");
        }
        if (mIsPicDepthRequested) {
            sb.append(", PIC_DEPTH");
        }

        return sb.toString();
    }
    public static class Builder {
    }
}
