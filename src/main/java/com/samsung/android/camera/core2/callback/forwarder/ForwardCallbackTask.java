/*
 * Relays one queued camera callback to the matching forwarder when the task is run, usually after
 * a forwarder has posted it to its handler. The constructor stores a forwarder, two payload
 * values, the device and an integer opcode. run() switches on the opcode, casts the forwarder and
 * both payloads to the types that forwarder's static entry point expects, and calls that entry
 * point. Because the stored fields are typed as CallbackForwarder, Comparable and Object, the
 * opcode alone decides how they are read, so whoever builds a task must choose an opcode that
 * matches the actual objects.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AeInfoCallback;
import com.samsung.android.camera.core2.callback.AfInfoCallback;
import com.samsung.android.camera.core2.callback.AutoFramingInfoCallback;
import com.samsung.android.camera.core2.callback.BokehInfoCallback;
import com.samsung.android.camera.core2.callback.DofMultiInfoCallback;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.HyperlapseInfoCallback;
import com.samsung.android.camera.core2.callback.LensInfoCallback;
import com.samsung.android.camera.core2.callback.MultiViewInfoCallback;
import com.samsung.android.camera.core2.callback.NaturalBlurInfoCallback;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.MotionPhotoVdisInfo;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Holds all dispatch inputs in final fields, so one instance carries a single event from the
 * posting thread to the thread that runs it.
 */
public final class ForwardCallbackTask implements Runnable {

    /**
     * First payload. It is usually a Long timestamp, but opcode 3 reads it as a File, opcode 9 as
     * a ByteBuffer and opcode 21 as an Integer.
     */
    public final Comparable first;
    /**
     * Second payload, read as a different concrete type for each opcode, from a primitive long
     * array to an info object or a raw List.
     */
    public final Object second;

    /**
     * Cast in run() to the forwarder subclass that the opcode selects.
     */
    public final CallbackForwarder forwarder;
    public final CamDevice device;
    public final int opcode;

    /**
     * Argument order here differs from field order: the forwarder comes first and the opcode last.
     */
    public ForwardCallbackTask(
            CallbackForwarder callbackForwarder, Comparable comparable, Object obj, CamDevice camDevice, int i) {
        this.opcode = i;
        this.forwarder = callbackForwarder;
        this.first = comparable;
        this.second = obj;
        this.device = camDevice;
    }

    /**
     * Each case returns right after its single dispatch, so exactly one forwarder method is called
     * per run. A non-null payload of the wrong type makes its cast throw ClassCastException before
     * the forwarder is reached. A null payload passes the cast unchanged.
     */
    @Override
    public final void run() {
        // opcode selects which forwarder type and callback receive the arguments
        switch (this.opcode) {
            case 0:
                // Opcode 0 is the only case whose second payload is a primitive long array rather
                // than a boxed or info object.
                ActionShotResultCallbackForwarder.invokeActionShotResultChanged((ActionShotResultCallbackForwarder) this.forwarder, (Long) this.first, (long[]) this.second, this.device);
                return;
            case 1:
                AeInfoCallbackForwarder.invokeAeInfoChanged((AeInfoCallbackForwarder) this.forwarder, (Long) this.first, (AeInfoCallback.AeInfo) this.second, this.device);
                return;
            case 2:
                AfInfoCallbackForwarder.invokeAfInfoChanged((AfInfoCallbackForwarder) this.forwarder, (Long) this.first, (AfInfoCallback.AfInfo) this.second, this.device);
                return;
            case 3:
                // Both payloads are non-timestamp values here: a File and an android.util.Size.
                AgifEventCallbackForwarder.invokeCaptureResult((AgifEventCallbackForwarder) this.forwarder, (File) this.first, (Size) this.second, this.device);
                return;
            case 4:
                AutoFramingInfoCallbackForwarder.invokeAutoFramingInfoChanged((AutoFramingInfoCallbackForwarder) this.forwarder, (Long) this.first, (AutoFramingInfoCallback.AutoFramingInfo) this.second, this.device);
                return;
            case 5:
                // Opcodes 5 and 6 target the same forwarder class but cast the second payload to
                // different info types, BokehInfo and BokehInfo_V2, so swapping them would fail
                // the cast.
                BokehInfoCallbackForwarder.dispatchBokehInfoChanged((BokehInfoCallbackForwarder) this.forwarder, (Long) this.first, (BokehInfoCallback.BokehInfo) this.second, this.device);
                return;
            case 6:
                BokehInfoCallbackForwarder.dispatchBokehInfoV2Changed((BokehInfoCallbackForwarder) this.forwarder, (Long) this.first, (BokehInfoCallback.BokehInfo_V2) this.second, this.device);
                return;
            case 7:
                BokehMetadataCallbackForwarder.dispatchBokehMetadata((BokehMetadataCallbackForwarder) this.forwarder, (Long) this.first, (byte[]) this.second, this.device);
                return;
            case 8:
                BrightnessValueCallbackForwarder.dispatchBrightnessValueChanged((BrightnessValueCallbackForwarder) this.forwarder, (Long) this.first, (Integer) this.second, this.device);
                return;
            case 9:
                // The first payload is the picture buffer, not a timestamp.
                BurstPictureCallbackForwarder.dispatchBurstPictureTaken((BurstPictureCallbackForwarder) this.forwarder, (ByteBuffer) this.first, (PictureDataInfo) this.second, this.device);
                return;
            case 10:
                BurstShotFpsCallbackForwarder.dispatchBurstShotFpsChanged((BurstShotFpsCallbackForwarder) this.forwarder, (Long) this.first, (Integer) this.second, this.device);
                return;
            case 11:
                CameraRunningDebugInfoCallbackForwarder.dispatchCameraRunningDebugInfoChanged((CameraRunningDebugInfoCallbackForwarder) this.forwarder, (Long) this.first, (byte[]) this.second, this.device);
                return;
            case 12:
                ColorTemperatureCallbackForwarder.dispatchColorTemperatureChanged((ColorTemperatureCallbackForwarder) this.forwarder, (Long) this.first, (Integer) this.second, this.device);
                return;
            case 13:
                CompositionGuideInfoCallbackForwarder.dispatchCompositionGuideInfo((CompositionGuideInfoCallbackForwarder) this.forwarder, (Long) this.first, (CompositionGuideInfo) this.second, this.device);
                return;
            case 14:
                DepthInfoCallbackForwarder.dispatchDepthInfoChanged((DepthInfoCallbackForwarder) this.forwarder, (Long) this.first, (Integer) this.second, this.device);
                return;
            case 15:
                DofMultiInfoCallbackForwarder.dispatchDofMultiInfoChanged((DofMultiInfoCallbackForwarder) this.forwarder, (Long) this.first, (DofMultiInfoCallback.DofMultiInfo) this.second, this.device);
                return;
            case 16:
                DynamicShotCaptureDurationCallbackForwarder.deliverDynamicShotCaptureDuration((DynamicShotCaptureDurationCallbackForwarder) this.forwarder, (Long) this.first, (Integer) this.second, this.device);
                return;
            case 17:
                DynamicShotInfoCallbackForwarder.deliverDynamicShotInfo((DynamicShotInfoCallbackForwarder) this.forwarder, (Long) this.first, (DynamicShotInfo) this.second, this.device);
                return;
            case 18:
                EvCompensationValueCallbackForwarder.deliverEvCompensationValue((EvCompensationValueCallbackForwarder) this.forwarder, (Long) this.first, (Integer) this.second, this.device);
                return;
            case 19:
                // The second payload is cast to Long, not Integer, so an Integer passed here would
                // throw.
                ExposureTimeCallbackForwarder.deliverExposureTime((ExposureTimeCallbackForwarder) this.forwarder, (Long) this.first, (Long) this.second, this.device);
                return;
            case 20:
                FaceDetectionInfoCallbackForwarder.deliverFaceDetection((FaceDetectionInfoCallbackForwarder) this.forwarder, (Long) this.first, (FaceDetectionInfoCallback.FaceDetectionInfo) this.second, this.device);
                return;
            case 21:
                // The first payload is an Integer and the second an unparameterized List, so the
                // element type is not checked at this point.
                HandGestureDetectionInfoCallbackForwarder.deliverHandGestureDetected((HandGestureDetectionInfoCallbackForwarder) this.forwarder, (Integer) this.first, (List) this.second, this.device);
                return;
            case 22:
                HyperlapseInfoCallbackForwarder.deliverHyperlapseInfo((HyperlapseInfoCallbackForwarder) this.forwarder, (Long) this.first, (HyperlapseInfoCallback.HyperlapseInfo) this.second, this.device);
                return;
            case 23:
                LensDirtyDetectCallbackForwarder.deliverLensDirtyDetect((LensDirtyDetectCallbackForwarder) this.forwarder, (Long) this.first, (Boolean) this.second, this.device);
                return;
            case 24:
                LensInfoCallbackForwarder.deliverLensInfo((LensInfoCallbackForwarder) this.forwarder, (Long) this.first, (LensInfoCallback.LensInfo) this.second, this.device);
                return;
            case 25:
                LightConditionCallbackForwarder.deliverLightCondition((LightConditionCallbackForwarder) this.forwarder, (Long) this.first, (Integer) this.second, this.device);
                return;
            case 26:
                LiveHdrStateCallbackForwarder.dispatchLiveHdrStateChanged((LiveHdrStateCallbackForwarder) this.forwarder, (Long) this.first, (Integer) this.second, this.device);
                return;
            case 27:
                MotionPhotoVdisInfoCallbackForwarder.dispatchMotionPhotoVdisInfo((MotionPhotoVdisInfoCallbackForwarder) this.forwarder, (Long) this.first, (MotionPhotoVdisInfo) this.second, this.device);
                return;
            case 28:
                MultiViewInfoCallbackForwarder.dispatchMultiViewInfoChanged((MultiViewInfoCallbackForwarder) this.forwarder, (Long) this.first, (MultiViewInfoCallback.MultiViewInfo) this.second, this.device);
                return;
            // Every opcode not listed above, including negatives and values of 29 or more, lands
            // here and is treated as a NaturalBlurInfo event. For example, opcode 40 with a
            // BokehInfo second payload would throw ClassCastException.
            default:
                NaturalBlurInfoCallbackForwarder.dispatchNaturalBlurInfoChanged((NaturalBlurInfoCallbackForwarder) this.forwarder, (Long) this.first, (NaturalBlurInfoCallback.NaturalBlurInfo) this.second, this.device);
                return;
        }
    }
}
