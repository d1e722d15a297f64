/*
 * Defines the common shape of human-segmentation nodes: abstract accessors for device orientation,
 * a callback that receives an RGBA mask or an error signal, quality modes, and the parameter
 * holders for initialisation and per-frame processing. The init parameters keep int copies of the
 * quality mode, lens facing and sensor orientation next to the public object fields.
 */
package com.samsung.android.camera.core2.node.humanSegmentation;

import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;

import androidx.annotation.Keep;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public abstract class HumanSegmentationNodeBase extends Node {

    public HumanSegmentationNodeBase(int id, CLog.Tag tag, boolean isDependable) {
        super(id, tag, isDependable);
    }

    /**
     * Set device orientation.
     *
     * @param orientationDegree  device orientation
     */
    public abstract void setDeviceOrientation(int orientationDegree);

    /**
     * Get last set device orientation.
     *
     * @return device orientation
     */
    public abstract int getDeviceOrientation();

    /**
     * Receives either the RGBA mask produced for a frame or a bare error signal.
     */
    public interface NodeCallback {
        void onSegmentationData(byte[] rgbaMask);

        void onError();
    }

    /**
     * ID is carried explicitly and differs from ordinal() for AUTO, which is 10 rather than 3.
     */
    public enum QualityMode {
        LOW(0),
        MID(1),
        HIGH(2),
        AUTO(10),
        ;

        public final int ID;

        QualityMode(int id) {
            ID = id;
        }
    }

    public static class HumanSegmentationInitParam {
        public final QualityMode qualityMode;
        public final CamCapability camCapability;

        @Keep
        private final int mQualityModeInt;
        @Keep
        private final int mLensFacing;
        @Keep
        private final int mSensorOrientation;

        /**
         * The public constructor always selects QualityMode.AUTO; the constructor that takes a
         * mode is private.
         */
        public HumanSegmentationInitParam(CamCapability camCapability) {
            this(QualityMode.AUTO, camCapability);
        }

        private HumanSegmentationInitParam(QualityMode qualityMode, CamCapability camCapability) {
            this.qualityMode = qualityMode;
            this.camCapability = camCapability;
            mQualityModeInt = qualityMode.ID;
            mLensFacing = AppUtils.getLensFacingValue(camCapability);
            // requireNonNull throws NullPointerException when the capability reports no sensor
            // orientation, so construction fails early.
            mSensorOrientation = Objects.requireNonNull(camCapability.getSensorOrientation());
        }

        @Override
        public String toString() {
            // Locale.UK fixes number formatting regardless of the device locale.
            return String.format(Locale.UK,
                    "HumanSegmentationInitParam - qualityMode %s, lensFacing %d, sensorOrientation %d",
                    qualityMode, mLensFacing, mSensorOrientation);
        }
    }

    public static class HumanSegmentationProcessParam {
        public final DirectBuffer buffer;
        public final Size size;
        public final StrideInfo strideInfo;
        public final Face[] faceArray;
        public final Rect activeArraySize;

        public HumanSegmentationProcessParam(DirectBuffer buffer, Size size, StrideInfo strideInfo, Face[] faceArray,
                Rect activeArraySize) {
            this.buffer = buffer;
            this.size = size;
            this.strideInfo = strideInfo;
            this.faceArray = faceArray;
            this.activeArraySize = activeArraySize;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK,
                    "HumanSegmentationProcessParam - buffer %s, size %s, strideInfo %s, faceArray %s, activeArraySize %s",
                    buffer, size, strideInfo, Arrays.deepToString(faceArray), activeArraySize);
        }
    }
}
