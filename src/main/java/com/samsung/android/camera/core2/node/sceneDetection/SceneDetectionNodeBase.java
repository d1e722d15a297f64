/*
 * Sets the contract for scene detection on top of the background preview node. Subclasses receive
 * preview frames as DirectBuffer, take mode and device orientation settings, get each repeating
 * capture result, and report scenes through NodeCallback. SceneDetectionInitParam carries the
 * preview size, capability and context that a subclass reads when it is built.
 */
package com.samsung.android.camera.core2.node.sceneDetection;

import android.content.Context;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;

import java.util.Locale;

/**
 * Node base for scene detection on background preview frames.
 */
public abstract class SceneDetectionNodeBase extends BackgroundPreviewNodeBase<DirectBuffer> {
    public SceneDetectionNodeBase(int nodeId, CLog.Tag nodeTag, boolean threadSafe, Size previewSize) {
        // DEFAULT_INTERVAL_TIME_MILLIS and DirectBuffer.class fix the frame interval and buffer
        // type for every subclass; callers choose only the id, tag, thread safety and preview
        // size.
        super(nodeId, nodeTag, threadSafe, previewSize, DEFAULT_INTERVAL_TIME_MILLIS, DirectBuffer.class);
    }

    public abstract void setSceneDetectMode(int mode);

    public abstract void setDeviceOrientation(int orientation);

    /**
     * Hands the latest preview result to the detector; isDetectable is false while a picture is
     * being processed.
     */
    public abstract void onRepeatingCaptureResult(CaptureResult captureResult, boolean isDetectable);

    /**
     * The fields are public and mutable. SribSceneDetectionNode reads previewSize and
     * camCapability only in its constructor, so later changes do not reach it.
     */
    public static class SceneDetectionInitParam {
        public Size previewSize;
        public CamCapability camCapability;
        public Context context;

        public SceneDetectionInitParam(Size previewSize, CamCapability camCapability, Context context) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
            this.context = context;
        }

        @Override
        public String toString() {
            // The capability is logged by its identity hash in hex, not by its contents, and the
            // context is left out. Locale.UK keeps the text the same whatever the device locale.
            return String.format(Locale.UK, "SceneDetectionInitParam - previewSize %s, camCapability(%s)",
                    previewSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    public interface NodeCallback {
        /**
         * In SribSceneDetectionNode both values come straight from the native scene event,
         * unchanged.
         */
        void onDetectScene(int sceneIndex, long[] sceneInfo);
    }
}
