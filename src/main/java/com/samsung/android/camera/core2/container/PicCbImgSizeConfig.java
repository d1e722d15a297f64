/*
 * Holds one picture-callback stream setting (size, camera id, sensor pixel mode and image format)
 * as a value object that can be compared, hashed and printed. Instances are built directly, or
 * from a SecStreamConfig whose fields are copied across. Equality and hashing cover the same four
 * fields, so equal configs hash alike and can serve as keys in hash-based collections.
 */
package com.samsung.android.camera.core2.container;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Objects;

public class PicCbImgSizeConfig implements Cloneable {
    private final Size size;
    private final String cameraId;
    private final SensorPixelMode sensorPixelMode;
    private final int imageFormat;

    /**
     * Converts the numeric device id to its decimal string, so a device id of 2 becomes camera id
     * "2".
     */
    public PicCbImgSizeConfig(CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        this(secStreamConfig.getSize(),
                Integer.toString(secStreamConfig.getDeviceId()),
                secStreamConfig.getSensorPixelMode(),
                secStreamConfig.getFormat());
    }

    /**
     * Falls back to MODE_DEFAULT and image format 0 when only size and camera id are known.
     */
    public PicCbImgSizeConfig(Size size, String cameraId) {
        this(size, cameraId, SensorPixelMode.MODE_DEFAULT, 0);
    }

    public PicCbImgSizeConfig(Size size, String cameraId, SensorPixelMode sensorPixelMode, int imageFormat) {
        this.size = size;
        this.cameraId = cameraId;
        this.sensorPixelMode = sensorPixelMode;
        this.imageFormat = imageFormat;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy, so the clone shares the same Size and String
        // references; this is harmless because every field is final.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PicCbImgSizeConfig that = (PicCbImgSizeConfig) o;
        return imageFormat == that.imageFormat &&
                size.equals(that.size) &&
                cameraId.equals(that.cameraId) &&
                sensorPixelMode == that.sensorPixelMode;
    }

    public String getCameraId() {
        return cameraId;
    }

    public SensorPixelMode getSensorPixelMode() {
        return sensorPixelMode;
    }

    public Size getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, cameraId, sensorPixelMode, imageFormat);
    }

    @Override
    public String toString() {
        // The image format is printed through ImgFormat.valueOf rather than as the raw int.
        return "PicCbImgSizeConfig{" +
                "size=" + size +
                ", cameraId='" + cameraId + '\'' +
                ", sensorPixelMode=" + sensorPixelMode +
                ", imageFormat=" + ImgFormat.valueOf(imageFormat) +
                '}';
    }
}
