/*
 * Carries the description of one camera image (size, format, timestamp, capture metadata, appended
 * debug bytes, camera and physical ids, picture type, stream option and stride info), with or
 * without an Image behind it. Outside code gets instances from the static factories or the public
 * constructor. The factories can copy another instance first and then run a caller's modifier on
 * the result. Each copyFrom overload and clear overwrite every field, so one instance can be
 * reused. Getters hand out a clone of the debug bytes and a StrideInfo.wrap result rather than the
 * stored objects.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.TotalCaptureMetadata;
import com.samsung.android.camera.core2.repository.InMemoryCaptureResult;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Image information which consists of an image size, a format, a timestamp, capture metadata, etc.
 * {@link ImageInfo} can be instantiated and used without an {@link android.media.Image} image.
 * This class is not thread-safe.
 */
public class ImageInfo {
    private String cameraId;
    private CaptureMetadata captureMetadata;
    private byte[] extraDebugInfoApp4;
    /**
     * These start values (UNKNOWN format, UNDEFINED pic type, stream option 0) are the same
     * defaults that clear and the Image-based copyFrom overloads restore.
     */
    private ImgFormat format = ImgFormat.UNKNOWN;
    private String physicalId;
    private PictureDataInfo.PicType picType = PictureDataInfo.PicType.UNDEFINED;
    private Size size;
    private int streamOption = 0;
    private StrideInfo strideInfo;
    private long timestamp;

    public static ImageInfo create() {
        return new ImageInfo();
    }

    /**
     * The modifier runs on the new instance before it is returned, so the caller gets an already
     * configured object; a null modifier fails at accept.
     */
    public static ImageInfo create(Consumer<ImageInfo> modifier) {
        ImageInfo instance = new ImageInfo();
        modifier.accept(instance);
        return instance;
    }

    /**
     * Copying happens before the modifier, so anything the modifier sets overrides the copied
     * value while the remaining fields keep the source's values.
     */
    public static ImageInfo createAfterCopy(ImageInfo source, Consumer<ImageInfo> modifier) {
        ImageInfo copiedInstance = new ImageInfo();
        copiedInstance.copyFrom(source);
        modifier.accept(copiedInstance);
        return copiedInstance;
    }

    public static ImageInfo createFrom(ImageInfo source) {
        ImageInfo copiedInstance = new ImageInfo();
        copiedInstance.copyFrom(source);
        return copiedInstance;
    }

    /**
     * Private, so code outside the class has to use the factories or the size/format/stride
     * constructor.
     */
    private ImageInfo() {}

    /** An image of the given size, ImageFormat value and strides, as a thumbnail callback hands them over. */
    public ImageInfo(Size size, int format, StrideInfo strideInfo) {
        this.size = size;
        // The int format is mapped through ImgFormat.valueOf, while the stride info is stored as
        // passed, without the StrideInfo.wrap that setStrideInfo applies.
        setFormat(format);
        this.strideInfo = strideInfo;
    }

    /**
     * A null source.size or stride info, as in a fresh or cleared instance, is copied as null.
     * The capture metadata is shared by reference, while the debug bytes are cloned and a
     * non-null stride info goes through StrideInfo.wrap.
     */
    public void copyFrom(ImageInfo source) {
        this.size = (source.size != null) ? new Size(source.size.getWidth(), source.size.getHeight()) : null;
        this.format = source.format;
        this.timestamp = source.timestamp;
        this.captureMetadata = source.captureMetadata;
        this.extraDebugInfoApp4 = (source.extraDebugInfoApp4 != null) ? source.extraDebugInfoApp4.clone() : null;
        this.physicalId = source.physicalId;
        this.cameraId = source.cameraId;
        this.picType = source.picType;
        this.streamOption = source.streamOption;
        this.strideInfo = (source.strideInfo != null) ? StrideInfo.wrap(source.strideInfo) : null;
    }

    public void copyFrom(Image source) {
        this.size = new Size(source.getWidth(), source.getHeight());
        // Image.getFormat gives an int that is mapped to ImgFormat here, the same way
        // setFormat(int) does it.
        this.format = ImgFormat.valueOf(source.getFormat());
        this.timestamp = source.getTimestamp();

        // Image does not have captureMetadata, extraDebugInfoApp4
        this.captureMetadata = null;
        this.extraDebugInfoApp4 = null;
        // Ids, pic type and stream option are reset to the clear defaults so that a reused
        // instance keeps nothing from its earlier contents.
        this.physicalId = null;
        this.cameraId = null;
        this.picType = PictureDataInfo.PicType.UNDEFINED;
        this.streamOption = 0;
        // Stride info is built from the Image itself, so it matches the buffer just read rather
        // than any previous value.
        this.strideInfo = new StrideInfo(source);
    }

    public void copyFrom(Image source, CaptureResult captureResult) {
        this.size = new Size(source.getWidth(), source.getHeight());
        this.format = ImgFormat.valueOf(source.getFormat());
        this.timestamp = source.getTimestamp();
        // Same wrapping as setCaptureResult: the raw CaptureResult goes into an
        // InMemoryCaptureResult inside a new TotalCaptureMetadata.
        this.captureMetadata = new TotalCaptureMetadata(new InMemoryCaptureResult(captureResult));

        // Image does not have extraDebugInfoApp4
        this.extraDebugInfoApp4 = null;
        this.physicalId = null;
        this.cameraId = null;
        this.picType = PictureDataInfo.PicType.UNDEFINED;
        this.streamOption = 0;
        this.strideInfo = new StrideInfo(source);
    }

    /**
     * After this, size is null until a size is set again.
     */
    public void clear() {
        this.size = null;
        this.format = ImgFormat.UNKNOWN;
        this.timestamp = 0;
        this.captureMetadata = null;
        this.extraDebugInfoApp4 = null;
        this.physicalId = null;
        this.cameraId = null;
        this.picType = PictureDataInfo.PicType.UNDEFINED;
        this.streamOption = 0;
        this.strideInfo = null;
    }

    public String getCameraId() {
        return cameraId;
    }

    public CaptureMetadata getCaptureMetadata() {
        return captureMetadata;
    }

    @Deprecated
    public CaptureResult getCaptureResult() {
        // With no metadata, as after clear or copyFrom(Image), this returns null instead of
        // reaching into the repository.
        if (captureMetadata == null) {
            return null;
        }

        return captureMetadata.getCaptureResultRepository().getCaptureResult();
    }

    public byte[] getExtraDebugInfoApp4() {
        // The clone lets callers change the returned array without touching the bytes held here.
        return (extraDebugInfoApp4 == null) ? null : extraDebugInfoApp4.clone();
    }

    public ImgFormat getFormat() {
        return format;
    }

    public String getPhysicalId() {
        return physicalId;
    }

    public PictureDataInfo.PicType getPicType() {
        return picType;
    }

    public Size getSize() {
        return size;
    }

    public int getStreamOption() {
        return streamOption;
    }

    public StrideInfo getStrideInfo() {
        // Each call gives a new wrap of the stored stride info instead of the field itself.
        return (strideInfo == null) ? null : StrideInfo.wrap(strideInfo);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setCaptureMetadata(CaptureMetadata captureMetadata) {
        this.captureMetadata = captureMetadata;
    }

    public void setCaptureResult(CaptureResult captureResult) {
        this.captureMetadata = new TotalCaptureMetadata(new InMemoryCaptureResult(captureResult));
    }

    public void setExtraDebugInfoApp4(byte[] extraDebugInfoApp4) {
        // Null or empty input is ignored and leaves the stored bytes as they are, so this setter
        // cannot remove data; only clear or a copyFrom resets it.
        if (extraDebugInfoApp4 == null || extraDebugInfoApp4.length == 0) {
            return;
        }

        // The first non-empty call stores a clone, and later calls combine with the stored bytes
        // through ArrayUtils.addAll instead of replacing them.
        if (this.extraDebugInfoApp4 == null) {
            this.extraDebugInfoApp4 = extraDebugInfoApp4.clone();
        } else {
            this.extraDebugInfoApp4 = ArrayUtils.addAll(this.extraDebugInfoApp4, extraDebugInfoApp4);
        }
    }

    public void setFormat(int format) {
        this.format = ImgFormat.valueOf(format);
    }

    public void setFormat(ImgFormat semImageFormat) {
        format = semImageFormat;
    }

    public void setPhysicalId(String physicalId) {
        this.physicalId = physicalId;
    }

    public void setPicType(PictureDataInfo.PicType picType) {
        this.picType = picType;
    }

    public void setSize(Size size) {
        // A null size throws NullPointerException here, unlike copyFrom, which accepts a source
        // whose size is null.
        this.size = new Size(size.getWidth(), size.getHeight());
    }

    public void setStreamOption(int streamOption) {
        this.streamOption = streamOption;
    }

    public void setStrideInfo(StrideInfo strideInfo) {
        this.strideInfo = StrideInfo.wrap(strideInfo);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toSimpleString() {
        // Locale.UK keeps the number formatting the same whatever the device locale is; metadata,
        // ids and debug bytes are left out of this short form.
        return String.format(Locale.UK, "size(%s), format(%s), timeStamp(%d), %s", size, format, timestamp,
                strideInfo);
    }

    @Override
    public String toString() {
        // The debug bytes appear only as their length, for example "length 512", never as content.
        return String.format(Locale.UK, "ImageInfo - size(%s), format(%s), timeStamp(%d), CaptureMetadata(%s), "
                        + "extraDebugInfoApp4(%s), cameraId(%s), physicalId(%s), picType(%s), streamOption(%d), %s",
                size, format, timestamp, captureMetadata,
                (extraDebugInfoApp4 == null) ? "null" : ("length " + extraDebugInfoApp4.length), cameraId, physicalId,
                picType, streamOption, strideInfo);
    }
}
