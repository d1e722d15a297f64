/*
 * Defines the contract for event-detection nodes that take background preview frames as byte
 * arrays. Subclasses implement init, release and result-request operations and report detected
 * slow-motion events through NodeCallback. EventDetectionInitParam bundles the preview size and
 * camera capability that a node is built from.
 */
package com.samsung.android.camera.core2.node.eventDetection;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class EventDetectNodeBase extends BackgroundPreviewNodeBase<byte[]> {
    public static class EventDetectionInitParam {
        public Size mPreviewSize;
        public CamCapability mCamCapability;

        public EventDetectionInitParam(Size previewSize, CamCapability camCapability) {
            mPreviewSize = previewSize;
            mCamCapability = camCapability;
        }

        @Override
        public String toString() {
            // Reads from mCamCapability, so a null capability throws NullPointerException here.
            return "EventDetectionInitParam{" +
                    "mPreviewSize=" + mPreviewSize +
                    ", mLensFacing=" + mCamCapability.getLensFacing() +
                    ", mSensorOrientation=" + mCamCapability.getSensorOrientation() +
                    '}';
        }
    }

    public EventDetectNodeBase(int id, CLog.Tag tag, boolean enabled, Size previewSize) {
        // Every subclass gets byte[] frames and the same 0L value for the base's fifth argument.
        super(id, tag, enabled, previewSize, 0L, byte[].class);
    }

    public interface NodeCallback {
        void onEventDetectionResult(SlowMotionEvent[] events);
    }

    public abstract void initEventDetection();

    public abstract void releaseEventDetection();

    public abstract void requestEventDetectionResult();

}
