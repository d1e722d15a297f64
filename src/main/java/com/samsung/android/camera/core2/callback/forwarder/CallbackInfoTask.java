/*
 * Defers one of eighteen different info callbacks through a single Runnable. The constructor takes
 * any CallbackForwarder plus two untyped parameters and a device. run() uses the opcode to cast
 * the forwarder and both parameters to the types that callback needs before calling it. The
 * creator must pair each opcode with the right forwarder subtype and parameter types, because
 * nothing checks that pairing until run().
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.NightSceneInfoCallback;
import com.samsung.android.camera.core2.callback.ObjectTrackingInfoCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;
import com.samsung.android.camera.core2.callback.SuperSlowMotionInfoCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public final class CallbackInfoTask implements Runnable {
    /**
     * Declared as the base CallbackForwarder so one task type can serve every forwarder. Its real
     * subtype has to match the opcode.
     */
    public final CallbackForwarder forwarder;
    /**
     * Untyped first argument. In most branches it is a Long; elsewhere it is a MeteringRectangle
     * array or a ByteBuffer, depending on the opcode.
     */
    public final Object mParameter1;
    /**
     * Untyped second argument whose type is fixed by the opcode. It ranges from info objects and
     * Rect to String, Integer, Float and primitive arrays.
     */
    public final Object mParameter2;
    public final CamDevice camDevice;
    // Selects which forwarder type and callback run() invokes.
    public final int opcode;

    /**
     * Nothing is validated here. A mismatched forwarder or parameter type only shows up later as a
     * ClassCastException inside run().
     */
    public CallbackInfoTask(CallbackForwarder nightSceneInfoCallbackForwarder, Object parameter1, Object parameter2,
            CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = nightSceneInfoCallbackForwarder;
        this.mParameter1 = parameter1;
        this.mParameter2 = parameter2;
        this.camDevice = camDevice;
    }

    /**
     * Reads the fields into locals once, then dispatches on the opcode. The task keeps no state
     * between runs, so running it twice repeats the callback.
     */
    @Override
    public final void run() {
        int opcode = this.opcode;
        CamDevice camDevice = this.camDevice;
        Object parameter2 = this.mParameter2;
        Object parameter1 = this.mParameter1;
        CallbackForwarder nightSceneInfoCallbackForwarder = this.forwarder;
        // Each case casts first and then calls, so a type mismatch throws before any callback
        // runs. Null parameters pass every cast unchanged.
        switch (opcode) {
            case 0:
                NightSceneInfoCallbackForwarder.dispatchNightSceneInfoChanged(
                        (NightSceneInfoCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (Long) parameter1, (NightSceneInfoCallback.NightSceneInfo) parameter2, camDevice);
                return;
            case 1:
                ObjectDetectionInfoCallbackForwarder.dispatchObjectDetectionInfoChanged(
                        (ObjectDetectionInfoCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (MeteringRectangle[]) parameter1, (Rect) parameter2, camDevice);
                return;
            case 2:
                ObjectTrackingInfoCallbackForwarder.dispatchObjectTrackingInfoChanged(
                        (ObjectTrackingInfoCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (Long) parameter1, (ObjectTrackingInfoCallback.ObjectTrackingInfo) parameter2, camDevice);
                return;
            case 3:
                PalmDetectionEventCallbackForwarder.dispatchPalmDetection(
                        (PalmDetectionEventCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (Long) parameter1, (Rect) parameter2, camDevice);
                return;
            case 4:
                // Opcodes 4, 5 and 7 carry a ByteBuffer as the first parameter: 4 pairs it with
                // preview DataInfo, 5 with a Size and 7 with PictureDataInfo.
                PreviewCallbackForwarder.dispatchPreviewFrame(
                        (PreviewCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (ByteBuffer) parameter1, (PreviewCallback.DataInfo) parameter2, camDevice);
                return;
            case 5:
                PreviewSnapShotCallbackForwarder.dispatchPreviewSnapShotTaken(
                        (PreviewSnapShotCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (ByteBuffer) parameter1, (Size) parameter2, camDevice);
                return;
            case 6:
                RapidMomentScoreCallbackForwarder.dispatchRapidMomentScore(
                        (RapidMomentScoreCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (Long) parameter1, (long[]) parameter2, camDevice);
                return;
            case 7:
                RawPictureCallbackForwarder.dispatchPictureTaken(
                        (RawPictureCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (ByteBuffer) parameter1, (PictureDataInfo) parameter2, camDevice);
                return;
            // Opcodes 8 to 13 are posted by no forwarder; these forwarders deliver through their
            // own on* methods, which post again to their handler.
            case 8:
                ((RecordingMotionSpeedModeInfoCallbackForwarder) nightSceneInfoCallbackForwarder).onRecordingMotionSpeedModeInfoChanged(
                        (Long) parameter1, (RecordingMotionSpeedModeInfoCallback.RecordingMotionSpeedModeInfo) parameter2, camDevice);
                return;
            case 9:
                ((RunningPhysicalIdCallbackForwarder) nightSceneInfoCallbackForwarder).onRunningPhysicalIdChanged(
                        (Long) parameter1, (String) parameter2, camDevice);
                return;
            case 10:
                ((STPictureCallbackForwarder) nightSceneInfoCallbackForwarder).onPictureTaken(
                        (ByteBuffer) parameter1, (PictureDataInfo) parameter2, camDevice);
                return;
            case 11:
                ((SensorSensitivityCallbackForwarder) nightSceneInfoCallbackForwarder).onSensorSensitivityChanged(
                        (Long) parameter1, (Integer) parameter2, camDevice);
                return;
            case 12:
                ((StillCaptureProgressCallbackForwarder) nightSceneInfoCallbackForwarder).onStillCaptureProgressChanged(
                        (Long) parameter1, (Integer) parameter2, camDevice);
                return;
            case 13:
                ((SuperSlowMotionInfoCallbackForwarder) nightSceneInfoCallbackForwarder).onSuperSlowMotionInfoChanged(
                        (Long) parameter1, (SuperSlowMotionInfoCallback.SuperSlowMotionInfo) parameter2, camDevice);
                return;
            // Opcodes 11, 12 and 14 to 16 all take a Long and an Integer. For these, the parameter
            // casts cannot catch a wrong opcode; only the forwarder cast can.
            case 14:
                TextDetectionInfoCallbackForwarder.invokeTextDetectionInfo(
                        (TextDetectionInfoCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (Long) parameter1, (Integer) parameter2, camDevice);
                return;
            case 15:
                TouchAeStateCallbackForwarder.invokeTouchAeStateChanged(
                        (TouchAeStateCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (Long) parameter1, (Integer) parameter2, camDevice);
                return;
            case 16:
                ZoomLockStateCallbackForwarder.invokeZoomLockStateChanged(
                        (ZoomLockStateCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (Long) parameter1, (Integer) parameter2, camDevice);
                return;
            // Any opcode above 16 or below 0 lands here and is treated as a zoom ratio suggestion
            // with a Float second parameter.
            default:
                ZoomRatioSuggestionCallbackForwarder.invokeZoomRatioSuggestion(
                        (ZoomRatioSuggestionCallbackForwarder) nightSceneInfoCallbackForwarder,
                        (Long) parameter1, (Float) parameter2, camDevice);
                return;
        }
    }
}
