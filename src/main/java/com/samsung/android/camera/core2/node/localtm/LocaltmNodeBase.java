/*
 * Base class for the localtm nodes in the camera node pipeline. It tells the pipeline which
 * capture metadata such a node needs and gives subclasses a reconfigure hook that does nothing by
 * default. It also defines an error callback interface and LocaltmInitParam, a plain holder that a
 * subclass fills from capture results and passes on with each native processing call.
 */
package com.samsung.android.camera.core2.node.localtm;

import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.LocaltmNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

public abstract class LocaltmNodeBase extends Node {
    public LocaltmNodeBase(int nodeId, CLog.Tag tag, boolean debugSkip) {
        super(nodeId, tag, debugSkip);
    }

    /**
     * Wraps the capture result repository of the given result metadata in a
     * LocaltmNodeBaseCaptureMetadata, so the node's required keys come from that one repository.
     */
    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata resultMetadata) {
        return new LocaltmNodeBaseCaptureMetadata(resultMetadata.getCaptureResultRepository());
    }

    /**
     * Subclasses override this to take a new capability after the camera changes; the base version
     * keeps no state to update.
     */
    public void reconfigure(CamCapability camCapability) {

    }

    /**
     * Reports a failure to the owner as an int reason code.
     */
    public interface NodeCallback {
        void onError(int reason);
    }

    /**
     * Mutable per-picture parameters with public fields. Unset fields keep their Java defaults
     * (null or zero), except faces null, zoomRatio 1, sceneIndex -1 and personalPresetIndex 0.
     */
    public static class LocaltmInitParam {
        public Face[] faces = null;
        public float zoomRatio = 1.f;
        public long sceneIndex = -1L;
        public float gain;
        public float drcRatio;
        public int runType;
        public String cameraType;
        public int ev;
        public int[] specialSceneAe;
        public int personalPresetIndex = 0;
        public int[] personalizeParams;
        public int colorTemperature;
        public int cameraPhysicalType;
        public int shootingMode;
        public int lightCondition;
        public int brightnessValue;
        public int overHeatHint;

        public int jpegOrientation;

        public LocaltmInitParam(Face[] faces, float zoomRatio, long sceneIndex, float gain, float drcRatio, int runType,
                String cameraType, int ev, int[] specialSceneAe, int personalPresetIndex,
                int[] personalizeParams, int colorTemperature, int cameraPhysicalType, int shootingMode,
                int lightCondition, int brightnessValue, int overHeatHint, int jpegOrientation) {
            this.faces = faces;
            this.zoomRatio = zoomRatio;
            this.sceneIndex = sceneIndex;
            this.gain = gain;
            this.drcRatio = drcRatio;
            this.runType = runType;
            this.cameraType = cameraType;
            this.ev = ev;
            this.specialSceneAe = specialSceneAe;
            this.personalPresetIndex = personalPresetIndex;
            this.personalizeParams = personalizeParams;
            this.colorTemperature = colorTemperature;
            this.cameraPhysicalType = cameraPhysicalType;
            this.shootingMode = shootingMode;
            this.lightCondition = lightCondition;
            this.brightnessValue = brightnessValue;
            this.overHeatHint = overHeatHint;
            this.jpegOrientation = jpegOrientation;
        }

        /**
         * Leaves every field at its default so callers can set only the values they have, as
         * SecLocaltmNode does field by field.
         */
        public LocaltmInitParam() {
        }
    }
}
