/*
 * An immutable record of a camera id, several mode values and counts, a URI string, draft and
 * result image file descriptors, a boot time and an optional extra bundle, written to and read
 * from JSON through Gson. A Builder collects values through a consumer callback, checks the
 * required references and hands itself to the private constructor, which copies every field. Gson
 * @Since tags let a Gson configured with an older version skip newer fields. Identity in equals
 * and hashCode rests on the URI and the two image descriptors alone.
 */
package com.samsung.android.camera.core2.jsonData;

import android.net.Uri;

import androidx.annotation.Keep;

import com.samsung.android.camera.core2.jsonData.component.ExtraBundleData;
import com.samsung.android.camera.core2.jsonData.component.ImageFileData;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.JsonUtils;

import java.util.Objects;
import java.util.function.Consumer;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

@Keep
public class PostProcessRecoveryData implements JsonUtils.JsonData {
    /**
     * Mutable staging object. jsonVersion is fixed at construction, and every other field keeps
     * its Java default (0, false or null) until the consumer sets it.
     */
    public static class Builder {
        public final double jsonVersion;
        public String cameraId;
        public int dsMode;
        public boolean isRecoveryMergeDsMode;
        public boolean isPendingRequestDsMode;
        public int recoveryMergeInputCount;
        public int dsExtraInfo;
        public int recoveryDataId;
        public String secMpUri;
        public ImageFileData draftImageFileData;
        public ImageFileData resultImageFileData;
        public long bootingTime;
        public ExtraBundleData extraBundleData;

        public Builder(double jsonVersion) {
            this.jsonVersion = jsonVersion;
        }

        /**
         * The consumer runs first, so the null checks see the values it set. Only cameraId,
         * secMpUri and both image descriptors are checked; extraBundleData may stay null. Each
         * call returns a new instance, and values set earlier remain on the builder for later
         * calls.
         */
        public PostProcessRecoveryData create(Consumer<Builder> buildConsumer) {
            buildConsumer.accept(this);

            ConditionChecker.checkNotNull(cameraId, "cameraId");
            ConditionChecker.checkNotNull(secMpUri, "secMpUri");
            ConditionChecker.checkNotNull(draftImageFileData, "draftImageFileData");
            ConditionChecker.checkNotNull(resultImageFileData, "resultImageFileData");

            return new PostProcessRecoveryData(this);
        }
    }

    @Since(1.0D)
    @SerializedName("jsonVersion")
    private final double jsonVersion;
    @Since(1.0D)
    @SerializedName("cameraId")
    private final String cameraId;
    @Since(1.0D)
    @SerializedName("dsMode")
    private final int dsMode;
    @Since(1.0D)
    @SerializedName("isRecoveryMergeDsMode")
    private final boolean isRecoveryMergeDsMode;
    @Since(1.1D)
    @SerializedName("isPendingRequestDsMode")
    private final boolean isPendingRequestDsMode;
    /**
     * When reading JSON, Gson also fills this field from the key pendingRequestInputCount. Writing
     * always uses recoveryMergeInputCount.
     */
    @Since(1.1D)
    @SerializedName(value = "recoveryMergeInputCount",
                    alternate = {"pendingRequestInputCount"})
    private final int recoveryMergeInputCount;
    @Since(1.0D)
    @SerializedName("dsExtraInfo")
    private final int dsExtraInfo;
    @Since(1.0D)
    @SerializedName("recoveryDataId")
    private final int recoveryDataId;
    @Since(1.0D)
    @SerializedName("secMpUri")
    private final String secMpUri;
    @Since(1.0D)
    @SerializedName("draftImageFileData")
    private final ImageFileData draftImageFileData;
    @Since(1.0D)
    @SerializedName("resultImageFileData")
    private final ImageFileData resultImageFileData;
    @Since(1.1D)
    @SerializedName("bootingTime")
    private final long bootingTime;
    @Since(1.2D)
    @SerializedName("extraBundleData")
    private final ExtraBundleData extraBundleData;


    private PostProcessRecoveryData(Builder builder) {
        jsonVersion = builder.jsonVersion;
        cameraId = builder.cameraId;
        dsMode = builder.dsMode;
        dsExtraInfo = builder.dsExtraInfo;
        recoveryDataId = builder.recoveryDataId;
        secMpUri = builder.secMpUri;
        draftImageFileData = builder.draftImageFileData;
        resultImageFileData = builder.resultImageFileData;
        isRecoveryMergeDsMode = builder.isRecoveryMergeDsMode;
        isPendingRequestDsMode = builder.isPendingRequestDsMode;
        recoveryMergeInputCount = builder.recoveryMergeInputCount;
        bootingTime = builder.bootingTime;
        extraBundleData = builder.extraBundleData;
    }

    /**
     * Equality compares only secMpUri and the two image descriptors, using null-safe
     * Objects.equals. Two records that differ only in cameraId, modes, counts or bootingTime are
     * therefore equal. hashCode hashes the same three fields, which keeps it consistent with
     * equals in hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PostProcessRecoveryData anotherInstance = (PostProcessRecoveryData) obj;
        return Objects.equals(secMpUri, anotherInstance.secMpUri)
                && Objects.equals(draftImageFileData, anotherInstance.draftImageFileData)
                && Objects.equals(resultImageFileData, anotherInstance.resultImageFileData);
    }

    public long getBootingTime() {
        return bootingTime;
    }

    public String getCameraId() {
        return cameraId;
    }

    public ImageFileData getDraftImageFileData() {
        return draftImageFileData;
    }

    public int getDsExtraInfo() {
        return dsExtraInfo;
    }

    public int getDsMode() {
        return dsMode;
    }

    public ExtraBundleData getExtraBundleData() {
        return extraBundleData;
    }

    public int getRecoveryDataId() {
        return recoveryDataId;
    }

    public int getRecoveryMergeInputCount() {
        return recoveryMergeInputCount;
    }

    public ImageFileData getResultImageFileData() {
        return resultImageFileData;
    }

    /**
     * The URI is stored as a plain string for JSON. Each call parses it again and returns a new
     * Uri.
     */
    public Uri getSecMpUri() {
        return Uri.parse(secMpUri);
    }

    /**
     * Returns the version passed to the Builder, as JsonUtils.JsonData requires.
     */
    @Override
    public double getVersion() {
        return jsonVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(secMpUri, draftImageFileData, resultImageFileData);
    }

    public boolean isPendingRequestDsMode() {
        return isPendingRequestDsMode;
    }

    public boolean isRecoveryMergeDsMode() {
        return isRecoveryMergeDsMode;
    }

    @Override
    public String toString() {
        return "PostProcessRecoveryData {"
               + "jsonVersion=" + jsonVersion
               + ", cameraId=" + cameraId
               + ", dsMode=" + dsMode
               + ", isRecoveryMergeDsMode=" + isRecoveryMergeDsMode
               + ", isPendingRequestDsMode=" + isPendingRequestDsMode
               + ", recoveryMergeInputCount=" + recoveryMergeInputCount
               + ", dsExtraInfo=" + dsExtraInfo
               + ", recoveryDataId=" + recoveryDataId
               + ", secMpUri=" + secMpUri
               + ", draftImageFileData=" + draftImageFileData
               + ", resultImageFileData=" + resultImageFileData
               + ", bootingTime=" + bootingTime
               + ", extraBundleData=" + extraBundleData
               + "}";
    }
}
