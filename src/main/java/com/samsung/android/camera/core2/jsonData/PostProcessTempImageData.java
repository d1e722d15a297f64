/*
 * Records an image's format, size, strides, timestamp and physical id, together with a filtered
 * copy of its capture result, in a Gson-annotated form. The Builder takes full CaptureMetadata and
 * a NodeChainConfiguration, but neither is stored. Instead, the constructor asks
 * CaptureMetadata.Mapper which capture result keys the configured node classes need, and copies
 * only the values present for those keys into a CaptureResultMetaData. Builder.create must see
 * both inputs set, and the derived container is the only place the metadata survives.
 */
package com.samsung.android.camera.core2.jsonData;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import androidx.annotation.Keep;

import com.samsung.android.camera.core2.container.TypeObject;
import com.samsung.android.camera.core2.jsonData.component.CaptureResultMetaData;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainConfiguration;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.JsonUtils;

import java.util.List;
import java.util.Set;
import java.util.Optional;
import java.util.function.Consumer;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

@Keep
public class PostProcessTempImageData implements JsonUtils.JsonData {
    /**
     * jsonVersion is fixed at construction. The other fields keep their Java defaults (0 or null)
     * unless the consumer sets them.
     */
    public static class Builder {
        public final double jsonVersion;
        public int imageFormat;
        public Size imageSize;
        public int rowStride;
        public int heightSlice;
        public long timeStamp;
        public String physicalId;
        public CaptureMetadata captureMetadata;
        public NodeChainConfiguration nodeChainConfiguration;


        public Builder(double jsonVersion) {
            this.jsonVersion = jsonVersion;
        }


        /**
         * Only captureMetadata and nodeChainConfiguration are checked, because the constructor
         * dereferences both; imageSize and physicalId may stay null.
         */
        public PostProcessTempImageData create(Consumer<Builder> buildConsumer) {
            buildConsumer.accept(this);

            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            ConditionChecker.checkNotNull(nodeChainConfiguration, "nodeChainConfiguration");

            return new PostProcessTempImageData(this);
        }
    }

    @Since(1.0D)
    @SerializedName("jsonVersion")
    private final double jsonVersion;
    @Since(1.0D)
    @SerializedName("imageFormat")
    private final int imageFormat;
    @Since(1.0D)
    @SerializedName("imageSize")
    private final Size imageSize;
    @Since(1.0D)
    @SerializedName("rowStride")
    private final int rowStride;
    @Since(1.0D)
    @SerializedName("heightSlice")
    private final int heightSlice;
    @Since(1.0D)
    @SerializedName("timeStamp")
    private final long timeStamp;
    @Since(1.0D)
    @SerializedName("physicalId")
    private final String physicalId;

    /**
     * The JSON key is "CaptureResultMetaData" with a capital C, unlike the other keys, and JSON
     * read into this field must use exactly that name. With Gson's version support, this field is
     * handled only from version 1.1.
     */
    @Exclude
    @Since(value = 1.1D)
    @SerializedName(value = "CaptureResultMetaData")
    private final CaptureResultMetaData captureResultMetaData;


    private PostProcessTempImageData(Builder builder) {
        jsonVersion = builder.jsonVersion;
        imageFormat = builder.imageFormat;
        imageSize = builder.imageSize;
        rowStride = builder.rowStride;
        heightSlice = builder.heightSlice;
        timeStamp = builder.timeStamp;
        physicalId = builder.physicalId;

        // This step runs last and reads only the builder, so it does not depend on the fields
        // assigned above it.
        captureResultMetaData = createCaptureResultMetaData(builder);
    }

    public CaptureResultMetaData getCaptureResultMetaData() {
        return captureResultMetaData;
    }

    public int getHeightSlice() {
        return heightSlice;
    }

    public int getImageFormat() {
        return imageFormat;
    }

    public Size getImageSize() {
        return imageSize;
    }

    public String getPhysicalId() {
        return physicalId;
    }

    public int getRowStride() {
        return rowStride;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public double getVersion() {
        return jsonVersion;
    }

    @Override
    public String toString() {
        return "PostProcessTempImageData {"
               + "jsonVersion=" + jsonVersion
               + ", imageFormat=" + imageFormat
               + ", imageSize=" + imageSize
               + ", rowStride=" + rowStride
               + ", heightSlice=" + heightSlice
               + ", timeStamp=" + timeStamp
               + ", physicalId=" + physicalId
               + ", captureResultMetaData=" + captureResultMetaData
               + "}";
    }

    // Copies every capture result value required by the node chain into the metadata container.
    private CaptureResultMetaData createCaptureResultMetaData(Builder builder) {
        CaptureMetadata captureMetadata = builder.captureMetadata;
        List nodeClassList = builder.nodeChainConfiguration.getNodeClassList();
        CaptureResultMetaData captureResultMetaData = new CaptureResultMetaData();

        Set<CaptureResult.Key<?>> captureResultKeys = CaptureMetadata.Mapper.getRequiredCaptureResultKeys(nodeClassList);
        for (CaptureResult.Key<?> key : captureResultKeys) {
            // SemCaptureResult.get may return null for a required key, and Optional skips those.
            // With five required keys of which two are absent, the container ends with three
            // entries.
            Optional.ofNullable(SemCaptureResult.get(captureMetadata, key)).ifPresent(
                    object -> putCaptureResult(captureResultMetaData, key, object));
        }

        return captureResultMetaData;
    }

    /**
     * The TypeObject records the value's runtime class from getClass(), not the key's declared
     * type, so an Integer value is stored with Integer.class. T only ties the key's type parameter
     * and is never checked against the value.
     */
    private static <T> void putCaptureResult(CaptureResultMetaData captureResultMetaData,
            CaptureResult.Key<T> key, Object object) {
        captureResultMetaData.put(key, new TypeObject(object.getClass(), object));
    }
}
