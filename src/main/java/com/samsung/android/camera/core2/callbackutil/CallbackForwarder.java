/*
 * Wraps camera callback interfaces so that each event raised on any calling thread is delivered
 * again to a target listener, on the thread of a chosen Handler. The generic base holds the
 * target, the Handler and a per-instance token. Each nested static class binds Callback_T to one
 * callback interface and also implements that interface, so it can stand in wherever the target
 * would be passed. Every override captures its arguments in a lambda, queues it on the Handler and
 * returns at once; the target method runs later on the Handler's looper. The nested forwarders can
 * be created only from this package, because their constructors are package-private.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.AdaptiveLensModeInfoCallback;
import com.samsung.android.camera.core2.callback.AeInfoCallback;
import com.samsung.android.camera.core2.callback.AfInfoCallback;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callback.AutoFramingInfoCallback;
import com.samsung.android.camera.core2.callback.BokehInfoCallback;
import com.samsung.android.camera.core2.callback.BrightnessValueCallback;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.callback.BurstShotFpsCallback;
import com.samsung.android.camera.core2.callback.CameraRunningDebugInfoCallback;
import com.samsung.android.camera.core2.callback.ColorTemperatureCallback;
import com.samsung.android.camera.core2.callback.CompositionGuideEventCallback;
import com.samsung.android.camera.core2.callback.CompositionGuideInfoCallback;
import com.samsung.android.camera.core2.callback.DepthInfoCallback;
import com.samsung.android.camera.core2.callback.DofMultiInfoCallback;
import com.samsung.android.camera.core2.callback.DynamicShotCaptureDurationCallback;
import com.samsung.android.camera.core2.callback.DynamicShotInfoCallback;
import com.samsung.android.camera.core2.callback.EvCompensationValueCallback;
import com.samsung.android.camera.core2.callback.EventFinderResultCallback;
import com.samsung.android.camera.core2.callback.ExposureTimeCallback;
import com.samsung.android.camera.core2.callback.FaceAlignmentEventCallback;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.FaceLandmarkEventCallback;
import com.samsung.android.camera.core2.callback.FaceRecognitionEventCallback;
import com.samsung.android.camera.core2.callback.FacialAttributeEventCallback;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callback.HandGestureDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;
import com.samsung.android.camera.core2.callback.LensDirtyDetectCallback;
import com.samsung.android.camera.core2.callback.LensInfoCallback;
import com.samsung.android.camera.core2.callback.LensSuggestionCallback;
import com.samsung.android.camera.core2.callback.LightConditionCallback;
import com.samsung.android.camera.core2.callback.LiveHdrStateCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.MultiViewInfoCallback;
import com.samsung.android.camera.core2.callback.NaturalBlurInfoCallback;
import com.samsung.android.camera.core2.callback.ObjectTrackingInfoCallback;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.PreviewSnapShotCallback;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callback.RecordStateCallback;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SceneDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.SensorSensitivityCallback;
import com.samsung.android.camera.core2.callback.SingleBokehEventCallback;
import com.samsung.android.camera.core2.callback.SlowMotionEventDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SmartScanEventCallback;
import com.samsung.android.camera.core2.callback.StarEffectEventCallback;
import com.samsung.android.camera.core2.callback.StillCaptureProgressCallback;
import com.samsung.android.camera.core2.callback.SuperSlowMotionInfoCallback;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;
import com.samsung.android.camera.core2.callback.TouchAeStateCallback;
import com.samsung.android.camera.core2.callback.ZoomLockStateCallback;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;
import com.samsung.android.camera.core2.container.HandGestureInfo;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Callback_T is the listener type that a subclass wraps. The base adds no forwarding behaviour of
 * its own, and its protected constructor limits creation to this package and to subclasses.
 */
public class CallbackForwarder<Callback_T> {
    /**
     * Looper whose queue receives every forwarded call. Calls queued from one thread to this
     * Handler run one at a time, in the order they were queued.
     */
    protected final Handler mHandler;
    /**
     * Listener that finally receives each event. Every queued lambda reaches it through this
     * forwarder, so the target stays referenced until each pending lambda has run.
     */
    protected final Callback_T mTarget;
    /**
     * Identity object, distinct for each forwarder, attached only to messages queued by
     * PanoramaCallbackForwarder. Passing it to Handler.removeCallbacksAndMessages removes just
     * those pending messages and leaves other work on the same Handler alone.
     */
    protected final Object mForwardToken = new Object();

    /**
     * Both arguments go through ConditionChecker.checkNotNull before the fields are assigned. The
     * fields are final, so a forwarder's target and Handler are fixed at construction.
     */
    protected CallbackForwarder(Callback_T target, Handler handler) {
        ConditionChecker.checkNotNull(target, "target");
        ConditionChecker.checkNotNull(handler, "handler");
        mTarget = target;
        mHandler = handler;
    }

    /**
     * Forwards onAdaptiveLensModeInfoChanged. alm and cameraDevice are captured as references, so
     * the target sees their state when it runs, not their state at the moment of the call.
     */
    public static class AdaptiveLensModeInfoCallbackForwarder extends CallbackForwarder<AdaptiveLensModeInfoCallback> implements AdaptiveLensModeInfoCallback {
        AdaptiveLensModeInfoCallbackForwarder(AdaptiveLensModeInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onAdaptiveLensModeInfoChanged(AdaptiveLensModeInfo alm, CamDevice cameraDevice) {
            // When the looper has quit, post returns false; the result is not used, so the event
            // is simply not delivered.
            mHandler.post(() -> mTarget.onAdaptiveLensModeInfoChanged(alm, cameraDevice));
        }
    }

    /**
     * Forwards onAeInfoChanged. A null timestamp passes through unchanged, because the boxed Long
     * is captured and never unboxed here.
     */
    public static class AeInfoCallbackForwarder extends CallbackForwarder<AeInfoCallback> implements AeInfoCallback {
        AeInfoCallbackForwarder(AeInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onAeInfoChanged(Long timestamp, AeInfo aeInfo, CamDevice cameraDevice) {
            // Example: a thread calling onAeInfoChanged(t, info, dev) gets control back as soon as
            // the lambda is queued, and the target's onAeInfoChanged(t, info, dev) runs afterwards
            // on mHandler's looper thread.
            mHandler.post(() -> mTarget.onAeInfoChanged(timestamp, aeInfo, cameraDevice));
        }
    }

    /**
     * Forwards onAfInfoChanged with the same three arguments, in the same order, unchanged.
     */
    public static class AfInfoCallbackForwarder extends CallbackForwarder<AfInfoCallback> implements AfInfoCallback {
        AfInfoCallbackForwarder(AfInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onAfInfoChanged(Long timestamp, AfInfo afInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onAfInfoChanged(timestamp, afInfo, cameraDevice));
        }
    }

    /**
     * Forwards two AgifEventCallback events. Both go to one Handler, so an onProgress called
     * before onCaptureResult from the same thread also reaches the target first.
     */
    public static class AgifEventCallbackForwarder extends CallbackForwarder<AgifEventCallback> implements AgifEventCallback {
        AgifEventCallbackForwarder(AgifEventCallback agifEventCallback, Handler hdlr) {
            super(agifEventCallback, hdlr);
        }

        @Override
        public void onCaptureResult(Uri uri, Size thumbnail, CamDevice cameraDevice) {
            // uri and thumbnail are passed by reference. Uri and Size are immutable framework
            // types, so their values cannot shift before delivery.
            mHandler.post(() -> mTarget.onCaptureResult(uri, thumbnail, cameraDevice));
        }

        @Override
        public void onProgress(int progress, CamDevice cameraDevice) {
            // progress is a primitive copied into the lambda, so calls with 10 and then 20 reach
            // the target as 10 and then 20.
            mHandler.post(() -> mTarget.onProgress(progress, cameraDevice));
        }
    }

    /**
     * Forwards onAutoFramingInfoChanged. The constructor argument becomes mTarget through the base
     * constructor, like every other forwarder's.
     */
    public static class AutoFramingInfoCallbackForwarder extends CallbackForwarder<AutoFramingInfoCallback> implements AutoFramingInfoCallback {
        AutoFramingInfoCallbackForwarder(AutoFramingInfoCallback mAutoFramingInfoCallback, Handler handler) {
            super(mAutoFramingInfoCallback, handler);
        }

        @Override
        public void onAutoFramingInfoChanged(Long timestamp, AutoFramingInfo autoFramingInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onAutoFramingInfoChanged(timestamp, autoFramingInfo, cameraDevice));
        }
    }

    /**
     * Forwards onBokehInfoChanged. The bokehInfo object is shared with the caller, not copied,
     * until the target runs.
     */
    public static class BokehInfoCallbackForwarder extends CallbackForwarder<BokehInfoCallback> implements BokehInfoCallback {
        BokehInfoCallbackForwarder(BokehInfoCallback bokehInfoCallback, Handler handler) {
            super(bokehInfoCallback, handler);
        }

        @Override
        public void onBokehInfoChanged(Long timestamp, BokehInfo bokehInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onBokehInfoChanged(timestamp, bokehInfo, cameraDevice));
        }
    }

    /**
     * Forwards onBrightnessValueChanged. timestampNs and brightnessValue are boxed, so a null in
     * either reaches the target as null.
     */
    public static class BrightnessValueCallbackForwarder extends CallbackForwarder<BrightnessValueCallback> implements BrightnessValueCallback {
        BrightnessValueCallbackForwarder(BrightnessValueCallback target, Handler handler) {
            super(target, handler);
        }

        public void onBrightnessValueChanged(Long timestampNs, Integer brightnessValue, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onBrightnessValueChanged(timestampNs, brightnessValue, cameraDevice));
        }
    }

    /**
     * Declares no methods, so it compiles only if every BurstPictureCallback method has a default
     * body. Calls on this forwarder run those default bodies directly on the calling thread, and
     * nothing is posted to mHandler.
     */
    public static class BurstPictureCallbackForwarder extends CallbackForwarder<BurstPictureCallback> implements BurstPictureCallback {
        BurstPictureCallbackForwarder(BurstPictureCallback burstPictureCallback, Handler handler) {
            super(burstPictureCallback, handler);
        }
    }

    /**
     * Forwards onBurstShotFpsChanged. Each reported rate is queued on its own, so a run of changes
     * becomes the same number of target calls, with none merged or skipped.
     */
    public static class BurstShotFpsCallbackForwarder extends CallbackForwarder<BurstShotFpsCallback> implements BurstShotFpsCallback {
        BurstShotFpsCallbackForwarder(BurstShotFpsCallback target, Handler handler) {
            super(target, handler);
        }

        public void onBurstShotFpsChanged(Long timestamp, Integer burstShotFps, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onBurstShotFpsChanged(timestamp, burstShotFps, cameraDevice));
        }
    }

    /**
     * Forwards the four CamDevice.StateCallback events. All of them share mHandler, so the order
     * in which one thread raises them, for example opened, then error, then closed, is the order
     * the target sees.
     */
    public static class CamDeviceStateCallbackForwarder extends CallbackForwarder<CamDevice.StateCallback> implements CamDevice.StateCallback {
        CamDeviceStateCallbackForwarder(CamDevice.StateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCameraDeviceClosed(CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCameraDeviceClosed(cameraDevice));
        }

        @Override
        public void onCameraDeviceDisconnected(CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCameraDeviceDisconnected(cameraDevice));
        }

        @Override
        public void onCameraDeviceError(CamDevice cameraDevice, int error) {
            // error is an int copied when the call is queued and passed on without interpretation.
            mHandler.post(() -> mTarget.onCameraDeviceError(cameraDevice, error));
        }

        @Override
        public void onCameraDeviceOpened(CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCameraDeviceOpened(cameraDevice));
        }
    }

    /**
     * Forwards onCameraRunningDebugInfoChanged. The byte array is handed over by reference, so the
     * target sees the intended data only if the caller leaves the array unchanged until the target
     * has run.
     */
    public static class CameraRunningDebugInfoCallbackForwarder extends CallbackForwarder<CameraRunningDebugInfoCallback> implements CameraRunningDebugInfoCallback {
        CameraRunningDebugInfoCallbackForwarder(CameraRunningDebugInfoCallback cameraRunningDebugInfoCallback, Handler handler) {
            super(cameraRunningDebugInfoCallback, handler);
        }

        @Override
        public void onCameraRunningDebugInfoChanged(Long timestamp, byte[] cameraRunningDebugInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCameraRunningDebugInfoChanged(timestamp, cameraRunningDebugInfo, cameraDevice));
        }
    }

    /**
     * Forwards onColorTemperatureChanged. The target receives colortemperature exactly as boxed by
     * the caller, including null.
     */
    public static class ColorTemperatureCallbackForwarder extends CallbackForwarder<ColorTemperatureCallback> implements ColorTemperatureCallback {
        ColorTemperatureCallbackForwarder(ColorTemperatureCallback mColorTemperatureCallback, Handler handler) {
            super(mColorTemperatureCallback, handler);
        }

        @Override
        public void onColorTemperatureChanged(Long timestamp, Integer colortemperature, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onColorTemperatureChanged(timestamp, colortemperature, cameraDevice));
        }
    }

    /**
     * Forwards onCompositionGuideEvent, which carries a CompositionGuideInfo without a timestamp.
     * CompositionGuideInfoCallbackForwarder below carries the same container type plus a
     * timestamp.
     */
    public static class CompositionGuideEventCallbackForwarder extends CallbackForwarder<CompositionGuideEventCallback> implements CompositionGuideEventCallback {
        CompositionGuideEventCallbackForwarder(CompositionGuideEventCallback compositionGuideEventCallback, Handler handler) {
            super(compositionGuideEventCallback, handler);
        }

        @Override
        public void onCompositionGuideEvent(CompositionGuideInfo cgi, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCompositionGuideEvent(cgi, cameraDevice));
        }
    }

    /**
     * Forwards onCompositionGuideInfo with its timestamp. The two composition-guide forwarders are
     * separate instances, so their events are ordered against each other only when both were given
     * the same Handler.
     */
    public static class CompositionGuideInfoCallbackForwarder extends CallbackForwarder<CompositionGuideInfoCallback> implements CompositionGuideInfoCallback {
        CompositionGuideInfoCallbackForwarder(CompositionGuideInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCompositionGuideInfo(Long timestamp, CompositionGuideInfo compositionGuideInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCompositionGuideInfo(timestamp, compositionGuideInfo, cameraDevice));
        }
    }

    /**
     * Forwards onDepthInfoChanged. depthInfo is a boxed Integer here, not an info object, and is
     * passed on as is.
     */
    public static class DepthInfoCallbackForwarder extends CallbackForwarder<DepthInfoCallback> implements DepthInfoCallback {
        DepthInfoCallbackForwarder(DepthInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onDepthInfoChanged(Long timestamp, Integer depthInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onDepthInfoChanged(timestamp, depthInfo, cameraDevice));
        }
    }

    /**
     * Forwards onDofMultiInfoChanged with timestamp, dofMultiInfo and the device in their original
     * order.
     */
    public static class DofMultiInfoCallbackForwarder extends CallbackForwarder<DofMultiInfoCallback> implements DofMultiInfoCallback {
        DofMultiInfoCallbackForwarder(DofMultiInfoCallback dofMultiInfoCallback, Handler handler) {
            super(dofMultiInfoCallback, handler);
        }

        @Override
        public void onDofMultiInfoChanged(Long timestamp, DofMultiInfo dofMultiInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onDofMultiInfoChanged(timestamp, dofMultiInfo, cameraDevice));
        }
    }

    /**
     * Forwards onDynamicShotCaptureDurationChanged. The duration arrives as a boxed Integer and is
     * passed on without conversion or checks.
     */
    public static class DynamicShotCaptureDurationCallbackForwarder extends CallbackForwarder<DynamicShotCaptureDurationCallback> implements DynamicShotCaptureDurationCallback {
        DynamicShotCaptureDurationCallbackForwarder(DynamicShotCaptureDurationCallback target, Handler handler) {
            super(target, handler);
        }

        public void onDynamicShotCaptureDurationChanged(Long timestamp, Integer dynamicShotCaptureDuration, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onDynamicShotCaptureDurationChanged(timestamp, dynamicShotCaptureDuration, cameraDevice));
        }
    }

    /**
     * Forwards onDynamicShotInfoChanged with the DynamicShotInfo container, which is shared by
     * reference until delivery.
     */
    public static class DynamicShotInfoCallbackForwarder extends CallbackForwarder<DynamicShotInfoCallback> implements DynamicShotInfoCallback {
        DynamicShotInfoCallbackForwarder(DynamicShotInfoCallback target, Handler handler) {
            super(target, handler);
        }

        public void onDynamicShotInfoChanged(Long timestamp, DynamicShotInfo dynamicShotInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onDynamicShotInfoChanged(timestamp, dynamicShotInfo, cameraDevice));
        }
    }

    /**
     * Forwards onEvCompensationValueChanged. No range check is made here, so any Integer value,
     * including a negative one or null, reaches the target.
     */
    public static class EvCompensationValueCallbackForwarder extends CallbackForwarder<EvCompensationValueCallback> implements EvCompensationValueCallback {
        EvCompensationValueCallbackForwarder(EvCompensationValueCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onEvCompensationValueChanged(Long timestamp, Integer evCompensationValue, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onEvCompensationValueChanged(timestamp, evCompensationValue, cameraDevice));
        }
    }

    /**
     * Forwards onEventFinderResult. status is a boxed Integer and resultData a byte array, and
     * both reach the target as the same references.
     */
    public static class EventFinderResultCallbackForwarder extends CallbackForwarder<EventFinderResultCallback> implements EventFinderResultCallback {
        EventFinderResultCallbackForwarder(EventFinderResultCallback mEventFinderResultCallback, Handler handler) {
            super(mEventFinderResultCallback, handler);
        }

        public void onEventFinderResult(Long timestamp, Integer status, byte[] resultData, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onEventFinderResult(timestamp, status, resultData, cameraDevice));
        }
    }

    /**
     * Forwards onExposureTimeChanged. timestamp and exposureTime are both boxed Long values passed
     * through without unboxing, so either may be null at the target.
     */
    public static class ExposureTimeCallbackForwarder extends CallbackForwarder<ExposureTimeCallback> implements ExposureTimeCallback {
        ExposureTimeCallbackForwarder(ExposureTimeCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onExposureTimeChanged(Long timestamp, Long exposureTime, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onExposureTimeChanged(timestamp, exposureTime, cameraDevice));
        }
    }

    /**
     * Forwards onFaceAlignmentData. The byte array is queued by reference, so if the caller
     * refills the same array before delivery, the target reads the refilled data.
     */
    public static class FaceAlignmentEventCallbackForwarder extends CallbackForwarder<FaceAlignmentEventCallback> implements FaceAlignmentEventCallback {
        FaceAlignmentEventCallbackForwarder(FaceAlignmentEventCallback faceAlignmentEventCallback, Handler handler) {
            super(faceAlignmentEventCallback, handler);
        }

        @Override
        public void onFaceAlignmentData(byte[] data, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onFaceAlignmentData(data, cameraDevice));
        }
    }

    /**
     * Forwards onFaceLandmarkData, with the same by-reference handling of its byte array as
     * FaceAlignmentEventCallbackForwarder.
     */
    public static class FaceLandmarkEventCallbackForwarder extends CallbackForwarder<FaceLandmarkEventCallback> implements FaceLandmarkEventCallback {
        FaceLandmarkEventCallbackForwarder(FaceLandmarkEventCallback faceLandmarkEventCallback, Handler handler) {
            super(faceLandmarkEventCallback, handler);
        }

        @Override
        public void onFaceLandmarkData(byte[] data, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onFaceLandmarkData(data, cameraDevice));
        }
    }

    /**
     * Forwards onError and onExtractFeatureData. If one thread raises an error after feature data,
     * the target gets it after the feature data, because both share one queue.
     */
    public static class FaceRecognitionEventCallbackForwarder extends CallbackForwarder<FaceRecognitionEventCallback> implements FaceRecognitionEventCallback {
        FaceRecognitionEventCallbackForwarder(FaceRecognitionEventCallback faceRecognitionEventCallback, Handler handler) {
            super(faceRecognitionEventCallback, handler);
        }

        @Override
        public void onError(int error, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onError(error, cameraDevice));
        }

        @Override
        public void onExtractFeatureData(FaceRecognitionFeatureData[] faceRecognitionFeatureDatum, CamDevice cameraDevice) {
            // The FaceRecognitionFeatureData array is passed as the same array object; neither the
            // array nor its elements are copied.
            mHandler.post(() -> mTarget.onExtractFeatureData(faceRecognitionFeatureDatum, cameraDevice));
        }
    }

    /**
     * Forwards onHumanTrackingData. personRects and trackingZoom are Rect arrays and Rect is
     * mutable, so changes to either array or its rectangles before delivery show up at the target.
     */
    public static class HumanTrackingEventCallbackForwarder extends CallbackForwarder<HumanTrackingEventCallback> implements HumanTrackingEventCallback {
        HumanTrackingEventCallbackForwarder(HumanTrackingEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onHumanTrackingData(byte[] data, Rect[] personRects, Rect[] trackingZoom, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onHumanTrackingData(data, personRects, trackingZoom, cameraDevice));
        }
    }

    /**
     * Forwards onFaceDetection with its timestamp and FaceDetectionInfo, shared by reference.
     */
    public static class FaceDetectionInfoCallbackForwarder extends CallbackForwarder<FaceDetectionInfoCallback> implements FaceDetectionInfoCallback {
        FaceDetectionInfoCallbackForwarder(FaceDetectionInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onFaceDetection(Long timestamp, FaceDetectionInfo faceDetectionInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onFaceDetection(timestamp, faceDetectionInfo, cameraDevice));
        }
    }

    /**
     * Forwards onError and onFacialAttributeResult. emotion is a primitive long copied when the
     * call is queued, while faceData is shared.
     */
    public static class FacialAttributeEventCallbackForwarder extends CallbackForwarder<FacialAttributeEventCallback> implements FacialAttributeEventCallback {
        FacialAttributeEventCallbackForwarder(FacialAttributeEventCallback facialAttributeEventCallback, Handler handler) {
            super(facialAttributeEventCallback, handler);
        }

        @Override
        public void onError(int error, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onError(error, cameraDevice));
        }

        @Override
        public void onFacialAttributeResult(long emotion, byte[] faceData, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onFacialAttributeResult(emotion, faceData, cameraDevice));
        }
    }

    /**
     * Forwards onFoodResultRegion. The int array of regions is handed over by reference and is not
     * checked for length or null.
     */
    public static class FoodEventCallbackForwarder extends CallbackForwarder<FoodEventCallback> implements FoodEventCallback {
        FoodEventCallbackForwarder(FoodEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onFoodResultRegion(int[] regions, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onFoodResultRegion(regions, cameraDevice));
        }
    }

    /**
     * Forwards onHandGestureDetected. handNo is boxed, and the List is passed as the same list
     * object, so adding to it or clearing it before delivery changes what the target sees.
     */
    public static class HandGestureDetectionInfoCallbackForwarder extends CallbackForwarder<HandGestureDetectionInfoCallback> implements HandGestureDetectionInfoCallback {
        HandGestureDetectionInfoCallbackForwarder(HandGestureDetectionInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onHandGestureDetected(Integer handNo, List<HandGestureInfo> data, CamDevice cameraDevice) {
            // this.mTarget reads the same field as the plain mTarget used elsewhere.
            mHandler.post(() -> this.mTarget.onHandGestureDetected(handNo, data, cameraDevice));
        }
    }

    /**
     * Forwards onLensDirtyDetectChanged. The Boolean may be null as well as true or false, and
     * each of the three reaches the target as given.
     */
    public static class LensDirtyDetectCallbackForwarder extends CallbackForwarder<LensDirtyDetectCallback> implements LensDirtyDetectCallback {
        LensDirtyDetectCallbackForwarder(LensDirtyDetectCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLensDirtyDetectChanged(Long timestamp, Boolean lensDirtyDetect, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onLensDirtyDetectChanged(timestamp, lensDirtyDetect, cameraDevice));
        }
    }

    /**
     * Forwards onLensInfoChanged with timestamp, lensInfo and device unchanged.
     */
    public static class LensInfoCallbackForwarder extends CallbackForwarder<LensInfoCallback> implements LensInfoCallback {
        LensInfoCallbackForwarder(LensInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLensInfoChanged(Long timestamp, LensInfo lensInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onLensInfoChanged(timestamp, lensInfo, cameraDevice));
        }
    }

    /**
     * Forwards onLensSuggestionChanged, an event that carries no timestamp. lensSuggestion is a
     * boxed Integer passed on as is.
     */
    public static class LensSuggestionCallbackForwarder extends CallbackForwarder<LensSuggestionCallback> implements LensSuggestionCallback {
        LensSuggestionCallbackForwarder(LensSuggestionCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLensSuggestionChanged(Integer lensSuggestion, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onLensSuggestionChanged(lensSuggestion, cameraDevice));
        }

    }

    /**
     * Forwards onLightConditionChanged. Repeated identical values are not filtered, so each call
     * becomes one target call.
     */
    public static class LightConditionCallbackForwarder extends CallbackForwarder<LightConditionCallback> implements LightConditionCallback {

        LightConditionCallbackForwarder(LightConditionCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLightConditionChanged(Long timestamp, Integer lightCondition, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onLightConditionChanged(timestamp, lightCondition, cameraDevice));
        }

    }

    /**
     * Forwards onLiveHdrStateChanged. The state Integer is not mapped or validated here.
     */
    public static class LiveHdrStateCallbackForwarder extends CallbackForwarder<LiveHdrStateCallback> implements LiveHdrStateCallback {
        LiveHdrStateCallbackForwarder(LiveHdrStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLiveHdrStateChanged(Long timestamp, Integer liveHdrState, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onLiveHdrStateChanged(timestamp, liveHdrState, cameraDevice));
        }

    }

    /**
     * Forwards onMultiViewInfoChanged with its timestamp and MultiViewInfo.
     */
    public static class MultiViewInfoCallbackForwarder extends CallbackForwarder<MultiViewInfoCallback> implements MultiViewInfoCallback {
        MultiViewInfoCallbackForwarder(MultiViewInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onMultiViewInfoChanged(Long timestamp, MultiViewInfo multiViewInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onMultiViewInfoChanged(timestamp, multiViewInfo, cameraDevice));
        }

    }

    /**
     * Forwards onNaturalBlurInfoChanged, keeping the caller's naturalBlurInfo reference for the
     * target.
     */
    public static class NaturalBlurInfoCallbackForwarder extends CallbackForwarder<NaturalBlurInfoCallback> implements NaturalBlurInfoCallback {
        NaturalBlurInfoCallbackForwarder(NaturalBlurInfoCallback naturalBlurInfoCallback, Handler handler) {
            super(naturalBlurInfoCallback, handler);
        }

        @Override
        public void onNaturalBlurInfoChanged(Long timestamp, NaturalBlurInfo naturalBlurInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onNaturalBlurInfoChanged(timestamp, naturalBlurInfo, cameraDevice));
        }
    }

    /**
     * Forwards onObjectTrackingInfoChanged, keeping the caller's objectTrackingInfo reference for
     * the target.
     */
    public static class ObjectTrackingInfoCallbackForwarder extends CallbackForwarder<ObjectTrackingInfoCallback> implements ObjectTrackingInfoCallback {
        ObjectTrackingInfoCallbackForwarder(ObjectTrackingInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onObjectTrackingInfoChanged(Long timestamp, ObjectTrackingInfo objectTrackingInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onObjectTrackingInfoChanged(timestamp, objectTrackingInfo, cameraDevice));
        }
    }

    /**
     * Forwards onPalmDetection. palmRect is a mutable Rect shared with the caller until the target
     * runs.
     */
    public static class PalmDetectionEventCallbackForwarder extends CallbackForwarder<PalmDetectionEventCallback> implements PalmDetectionEventCallback {
        PalmDetectionEventCallbackForwarder(PalmDetectionEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPalmDetection(Long timestamp, Rect palmRect, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPalmDetection(timestamp, palmRect, cameraDevice));
        }
    }

    /**
     * Unlike the other forwarders, every method here queues with postDelayed(runnable,
     * mForwardToken, 0). A zero delay gives the same timing and order as post, but each message
     * carries this instance's token. All pending panorama events can therefore be dropped with one
     * mHandler.removeCallbacksAndMessages(mForwardToken) call, without touching other work on the
     * Handler.
     */
    public static class PanoramaCallbackForwarder extends CallbackForwarder<PanoramaEventCallback> implements PanoramaEventCallback {

        PanoramaCallbackForwarder(PanoramaEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCaptureResult(Uri uri, CamDevice cameraDevice) {
            // Example: onCaptured, then onProgressStitching(50), then onCaptureResult(uri), called
            // from one thread, are queued with equal zero delay and reach the target in that same
            // order. After a removal by token, any of them not yet run are never delivered.
            mHandler.postDelayed(() -> mTarget.onCaptureResult(uri, cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onCaptured(CamDevice cameraDevice) {
            mHandler.postDelayed(() -> mTarget.onCaptured(cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onCapturedMaxFrames(CamDevice cameraDevice) {
            mHandler.postDelayed(() -> mTarget.onCapturedMaxFrames(cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onDirectionChanged(int direction, CamDevice cameraDevice) {
            // direction is an int copied into the lambda when the call is made.
            mHandler.postDelayed(() -> mTarget.onDirectionChanged(direction, cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onError(int errorCode, CamDevice cameraDevice) {
            // errorCode goes through the same token-tagged queue as the data events, so a removal
            // by token clears a pending error too.
            mHandler.postDelayed(() -> mTarget.onError(errorCode, cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onLivePreviewData(byte[] array, CamDevice cameraDevice) {
            // The byte array is queued by reference, and the target reads whatever it holds when
            // the target runs.
            mHandler.postDelayed(() -> mTarget.onLivePreviewData(array, cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onMoveSlowly(CamDevice cameraDevice) {
            mHandler.postDelayed(() -> mTarget.onMoveSlowly(cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onProgressStitching(int progress, CamDevice cameraDevice) {
            mHandler.postDelayed(() -> mTarget.onProgressStitching(progress, cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onRectChanged(int left, int top, CamDevice cameraDevice) {
            // left and top are primitives captured separately. The target gets both values exactly
            // as passed, and no Rect is built.
            mHandler.postDelayed(() -> mTarget.onRectChanged(left, top, cameraDevice), mForwardToken, 0);
        }

        @Override
        public void onUIImageData(byte[] array, CamDevice cameraDevice) {
            // The same by-reference handling as in onLivePreviewData applies to this array.
            mHandler.postDelayed(() -> mTarget.onUIImageData(array, cameraDevice), mForwardToken, 0);
        }
    }

    /**
     * Forwards the six PictureCallback events. All go to one queue, so shutter, progress and
     * picture calls made in sequence from one thread keep that sequence at the target. The
     * forwarder itself tracks no capture state between them.
     */
    public static class PictureCallbackForwarder extends CallbackForwarder<PictureCallback> implements PictureCallback {
        PictureCallbackForwarder(PictureCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onError(int error, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onError(error, cameraDevice));
        }

        @Override
        public void onPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice cameraDevice) {
            // The ByteBuffer is shared, not duplicated, so its position, limit and contents at
            // delivery are whatever the caller left them. Relative reads by the caller before
            // delivery would move the position the target starts from.
            mHandler.post(() -> mTarget.onPictureTaken(data, pictureDataInfo, cameraDevice));
        }

        @Override
        public void onProcessingFrameCollected(int numFrames, CamDevice cameraDevice) {
            // numFrames is a primitive int copied when the call is queued.
            mHandler.post(() -> mTarget.onProcessingFrameCollected(numFrames, cameraDevice));
        }

        @Override
        public void onProcessingPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice cameraDevice) {
            // The same shared-ByteBuffer rule as in onPictureTaken holds here.
            mHandler.post(() -> mTarget.onProcessingPictureTaken(data, pictureDataInfo, cameraDevice));
        }

        @Override
        public void onProgress(int progress, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onProgress(progress, cameraDevice));
        }

        @Override
        public void onShutter(Long timestampNs, CamDevice cameraDevice) {
            // timestampNs is a boxed Long passed through without unboxing.
            mHandler.post(() -> mTarget.onShutter(timestampNs, cameraDevice));
        }
    }

    /**
     * Forwards onPostProcessorSequenceCountChanged. remain is copied as an int, so counts 3, 2 and
     * 1 reported in turn reach the target as 3, 2 and 1.
     */
    public static class PostProcessorCallbackForwarder extends CallbackForwarder<PostProcessorStatusCallback> implements PostProcessorStatusCallback {
        PostProcessorCallbackForwarder(PostProcessorStatusCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPostProcessorSequenceCountChanged(int remain, CamDevice cameraDevice) {
            this.mHandler.post(() -> mTarget.onPostProcessorSequenceCountChanged(remain, cameraDevice));
        }
    }

    /**
     * Forwards onPreviewFrame. Every frame call becomes one queued message that holds its
     * ByteBuffer and DataInfo until it runs. Frames are neither dropped nor merged here.
     */
    public static class PreviewCallbackForwarder extends CallbackForwarder<PreviewCallback> implements PreviewCallback {

        PreviewCallbackForwarder(PreviewCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPreviewFrame(ByteBuffer data, PreviewCallback.DataInfo info, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPreviewFrame(data, info, cameraDevice));
        }
    }

    /**
     * Forwards onError and onPreviewSnapShotTaken. The snapshot ByteBuffer is shared, and Size,
     * being immutable, fixes the reported dimensions at the time of the call.
     */
    public static class PreviewSnapShotCallbackForwarder extends CallbackForwarder<PreviewSnapShotCallback> implements PreviewSnapShotCallback {

        PreviewSnapShotCallbackForwarder(PreviewSnapShotCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onError(CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onError(cameraDevice));
        }

        @Override
        public void onPreviewSnapShotTaken(ByteBuffer data, Size size, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPreviewSnapShotTaken(data, size, cameraDevice));
        }
    }

    /**
     * Forwards three events keyed by an int requestId. The id is copied into each lambda, so a
     * target can pair the applied, error and removed calls for one id in the order they were
     * raised.
     */
    public static class PreviewStateCallbackForwarder extends CallbackForwarder<PreviewStateCallback> implements PreviewStateCallback {
        PreviewStateCallbackForwarder(PreviewStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPreviewRequestApplied(int requestId, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPreviewRequestApplied(requestId, cameraDevice));
        }

        @Override
        public void onPreviewRequestError(int requestId, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPreviewRequestError(requestId, cameraDevice));
        }

        @Override
        public void onPreviewRequestRemoved(int requestId, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPreviewRequestRemoved(requestId, cameraDevice));
        }
    }

    /**
     * Forwards onError and onQRCodeDetected. resultText is an immutable String, while region and
     * bitmap are shared objects, so a Bitmap recycled by the caller before delivery reaches the
     * target already recycled.
     */
    public static class QRCodeDetectionEventCallbackForwarder extends CallbackForwarder<QRCodeDetectionEventCallback> implements QRCodeDetectionEventCallback {

        QRCodeDetectionEventCallbackForwarder(QRCodeDetectionEventCallback qrCodeDetectionCallback, Handler hdlr) {
            super(qrCodeDetectionCallback, hdlr);
        }

        @Override
        public void onError(int error, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onError(error, cameraDevice));
        }

        @Override
        public void onQRCodeDetected(String resultText, int[] region, Bitmap bitmap, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onQRCodeDetected(resultText, region, bitmap, cameraDevice));
        }
    }

    /**
     * Forwards the single onPictureTaken event of RawPictureCallback, with the same
     * shared-ByteBuffer rule as PictureCallbackForwarder.
     */
    public static class RawPictureCallbackForwarder extends CallbackForwarder<RawPictureCallback> implements RawPictureCallback {
        RawPictureCallbackForwarder(RawPictureCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPictureTaken(data, pictureDataInfo, cameraDevice));
        }
    }

    /**
     * Forwards record-request events keyed by requestId, in the same shape as
     * PreviewStateCallbackForwarder. The two forwarders use separate Handlers unless they were
     * built with the same one.
     */
    public static class RecordStateCallbackForwarder extends CallbackForwarder<RecordStateCallback> implements RecordStateCallback {
        RecordStateCallbackForwarder(RecordStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onRecordRequestApplied(int requestId, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onRecordRequestApplied(requestId, cameraDevice));
        }

        @Override
        public void onRecordRequestError(int requestId, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onRecordRequestError(requestId, cameraDevice));
        }

        @Override
        public void onRecordRequestRemoved(int requestId, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onRecordRequestRemoved(requestId, cameraDevice));
        }
    }

    /**
     * Forwards onRecordingMotionSpeedModeInfoChanged with its timestamp and info object.
     */
    public static class RecordingMotionSpeedModeInfoCallbackForwarder extends CallbackForwarder<RecordingMotionSpeedModeInfoCallback> implements RecordingMotionSpeedModeInfoCallback {
        RecordingMotionSpeedModeInfoCallbackForwarder(RecordingMotionSpeedModeInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onRecordingMotionSpeedModeInfoChanged(Long timestamp, RecordingMotionSpeedModeInfo recordingMotionSpeedModeInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onRecordingMotionSpeedModeInfoChanged(timestamp, recordingMotionSpeedModeInfo, cameraDevice));
        }
    }

    /**
     * Forwards onSensorSensitivityChanged. The Integer value is passed on without scaling.
     */
    public static class SensorSensitivityCallbackForwarder extends CallbackForwarder<SensorSensitivityCallback> implements SensorSensitivityCallback {

        SensorSensitivityCallbackForwarder(SensorSensitivityCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSensorSensitivityChanged(Long timestamp, Integer sensorSensitivity, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onSensorSensitivityChanged(timestamp, sensorSensitivity, cameraDevice));
        }
    }

    /**
     * Forwards onEventDetectionResult. The SlowMotionEvent array is shared, so the target receives
     * the very array the caller passed, whether it is empty or null.
     */
    public static class SlowMotionEventDetectionEventCallbackForwarder extends CallbackForwarder<SlowMotionEventDetectionEventCallback> implements SlowMotionEventDetectionEventCallback {

        SlowMotionEventDetectionEventCallbackForwarder(SlowMotionEventDetectionEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onEventDetectionResult(SlowMotionEvent[] result, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onEventDetectionResult(result, cameraDevice));
        }

    }

    /**
     * Forwards onSmartScanResult. manySubject is a primitive boolean copied when the call is made,
     * while the float array is shared by reference.
     */
    public static class SmartScanEventCallbackForwarder extends CallbackForwarder<SmartScanEventCallback> implements SmartScanEventCallback {
        SmartScanEventCallbackForwarder(SmartScanEventCallback smartScanEventCallback, Handler handler) {
            super(smartScanEventCallback, handler);
        }

        @Override
        public void onSmartScanResult(boolean manySubject, float[] ontology, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onSmartScanResult(manySubject, ontology, cameraDevice));
        }
    }

    /**
     * Forwards the four MakerStateCallback events, each carrying a MakerInterface and a CamDevice.
     * Connect, ready, disconnect and failure calls made in sequence from one thread reach the
     * target in that sequence.
     */
    public static class StateCallbackForwarder extends CallbackForwarder<MakerStateCallback> implements MakerStateCallback {
        StateCallbackForwarder(MakerStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onCamDeviceConnectFailed(MakerInterface maker, CamDevice cameraDevice) {
            // maker and mi are different parameter names in different methods for the same
            // MakerInterface argument, and both are passed through untouched.
            mHandler.post(() -> mTarget.onCamDeviceConnectFailed(maker, cameraDevice));
        }

        @Override
        public void onCamDeviceConnected(MakerInterface mi, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCamDeviceConnected(mi, cameraDevice));
        }

        @Override
        public void onCamDeviceDisconnected(MakerInterface maker, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCamDeviceDisconnected(maker, cameraDevice));
        }

        @Override
        public void onCamDeviceReady(MakerInterface mi, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onCamDeviceReady(mi, cameraDevice));
        }
    }

    /**
     * Forwards onSuperSlowMotionInfoChanged with its timestamp and info object.
     */
    public static class SuperSlowMotionInfoCallbackForwarder extends CallbackForwarder<SuperSlowMotionInfoCallback> implements SuperSlowMotionInfoCallback {
        SuperSlowMotionInfoCallbackForwarder(SuperSlowMotionInfoCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSuperSlowMotionInfoChanged(Long timestamp, SuperSlowMotionInfo superSlowMotionInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onSuperSlowMotionInfoChanged(timestamp, superSlowMotionInfo, cameraDevice));
        }

    }

    /**
     * Forwards onSwFaceDetection. The android.hardware.camera2.params.Face objects are passed in
     * the caller's array, not copied.
     */
    public static class SwFaceDetectionEventCallbackForwarder extends CallbackForwarder<SwFaceDetectionEventCallback> implements SwFaceDetectionEventCallback {
        SwFaceDetectionEventCallbackForwarder(SwFaceDetectionEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onSwFaceDetection(Face[] faces, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onSwFaceDetection(faces, cameraDevice));
        }
    }

    /**
     * Forwards onSceneDetectionEvent. someInt is copied, the long array is shared, and no
     * timestamp is carried, unlike the info forwarder below.
     */
    public static class SceneDetectionEventCallbackForwarder extends CallbackForwarder<SceneDetectionEventCallback> implements SceneDetectionEventCallback {
        SceneDetectionEventCallbackForwarder(SceneDetectionEventCallback callback, Handler handler) {
            super(callback, handler);
        }

        public void onSceneDetectionEvent(int someInt, long[] generic, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onSceneDetectionEvent(someInt, generic, cameraDevice));
        }
    }

    /**
     * Forwards onSceneDetectionInfo, which adds a boxed timestampNs ahead of the same int and long
     * array that the event forwarder carries.
     */
    public static class SceneDetectionInfoCallbackForwarder extends CallbackForwarder<SceneDetectionInfoCallback> implements SceneDetectionInfoCallback {
        SceneDetectionInfoCallbackForwarder(SceneDetectionInfoCallback target, Handler handler) {
            super(target, handler);
        }

        public void onSceneDetectionInfo(Long timestampNs, int someInt, long[] generic, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onSceneDetectionInfo(timestampNs, someInt, generic, cameraDevice));
        }
    }

    /**
     * Forwards onError and onSingleBokehInfoChanged. result is a primitive copy, while the
     * NormalizedRect array is shared with the caller.
     */
    public static class SingleBokehEventCallbackForwarder extends CallbackForwarder<SingleBokehEventCallback> implements SingleBokehEventCallback {

        SingleBokehEventCallbackForwarder(SingleBokehEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onError(int error, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onError(error, cameraDevice));
        }

        @Override
        public void onSingleBokehInfoChanged(int result, NormalizedRect[] rect, CamDevice cameraDevice){
            mHandler.post(() -> mTarget.onSingleBokehInfoChanged(result, rect, cameraDevice));
        }
    }

    /**
     * Forwards onLightDetected. value is an int copied into the lambda when the call is made.
     */
    public static class StarEffectEventCallbackForwarder extends CallbackForwarder<StarEffectEventCallback> implements StarEffectEventCallback {
        StarEffectEventCallbackForwarder(StarEffectEventCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onLightDetected(int value, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onLightDetected(value, cameraDevice));
        }
    }

    /**
     * Forwards onStillCaptureProgressChanged. Values are delivered one per call in the order
     * raised, so 25, 50 and 100 arrive as 25, 50 and 100.
     */
    public static class StillCaptureProgressCallbackForwarder extends CallbackForwarder<StillCaptureProgressCallback> implements StillCaptureProgressCallback {

        StillCaptureProgressCallbackForwarder(StillCaptureProgressCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onStillCaptureProgressChanged(Long timestamp, Integer stillCaptureProgress, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onStillCaptureProgressChanged(timestamp, stillCaptureProgress, cameraDevice));
        }
    }

    /**
     * Forwards onDraftThumbnailTaken and onThumbnailTaken. A draft queued before the final
     * thumbnail from the same thread is delivered first, and each call keeps its own ByteBuffer
     * reference.
     */
    public static class ThumbnailCallbackForwarder extends CallbackForwarder<ThumbnailCallback> implements ThumbnailCallback {
        ThumbnailCallbackForwarder(ThumbnailCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onDraftThumbnailTaken(ByteBuffer data, DataInfo dataInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onDraftThumbnailTaken(data, dataInfo, cameraDevice));
        }

        @Override
        public void onThumbnailTaken(ByteBuffer data, DataInfo dataInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onThumbnailTaken(data, dataInfo, cameraDevice));
        }
    }

    /**
     * Forwards onTouchAeStateChanged, with timestamp and state as boxed values passed through
     * unchanged.
     */
    public static class TouchAeStateCallbackForwarder extends CallbackForwarder<TouchAeStateCallback> implements TouchAeStateCallback {

        TouchAeStateCallbackForwarder(TouchAeStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onTouchAeStateChanged(Long timestamp, Integer touchAeState, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onTouchAeStateChanged(timestamp, touchAeState, cameraDevice));
        }
    }

    /**
     * Forwards onZoomLockStateChanged, with timestamp and state as boxed values, one target call
     * per event.
     */
    public static class ZoomLockStateCallbackForwarder extends CallbackForwarder<ZoomLockStateCallback> implements ZoomLockStateCallback {
        ZoomLockStateCallbackForwarder(ZoomLockStateCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onZoomLockStateChanged(Long timestamp, Integer zoomLockState, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onZoomLockStateChanged(timestamp, zoomLockState, cameraDevice));
        }
    }

    /**
     * Forwards the five STPictureCallback events, all on the same Handler queue. A caller's
     * sequence such as onPictureTaken, onUnProcessedPictureTaken, onPictureTakeCompleted is the
     * sequence the target sees, and no event is held back after an onError.
     */
    public static class STPictureCallbackForwarder extends CallbackForwarder<STPictureCallback> implements STPictureCallback {

        STPictureCallbackForwarder(STPictureCallback target, Handler handler) {
            super(target, handler);
        }

        @Override
        public void onError(int errorReason, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onError(errorReason, cameraDevice));
        }

        @Override
        public void onPictureTakeCompleted(CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPictureTakeCompleted(cameraDevice));
        }

        @Override
        public void onPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPictureTaken(data, pictureDataInfo, cameraDevice));
        }

        @Override
        public void onPictureTakenWithError(int errorInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onPictureTakenWithError(errorInfo, cameraDevice));
        }

        /**
         * The same shared-ByteBuffer rule as in onPictureTaken holds here, and the buffers of the
         * two events are independent references.
         */
        @Override
        public void onUnProcessedPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice cameraDevice) {
            mHandler.post(() -> mTarget.onUnProcessedPictureTaken(data, pictureDataInfo, cameraDevice));
        }
    }

}
