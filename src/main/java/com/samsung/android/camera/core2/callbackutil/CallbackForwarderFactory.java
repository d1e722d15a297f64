/*
 * Wraps camera callbacks in forwarder objects, chosen by the forwarder's class. A static table,
 * filled once when the class loads, maps each CallbackForwarder subclass to a builder that casts
 * an untyped callback to the interface that forwarder expects and constructs the forwarder with
 * the given Handler. createCallbackWithForwarder is the only entry point. It looks up the builder
 * for the requested forwarder class, runs it, and hands back the new forwarder typed as the
 * caller's callback type, so callers can use it wherever the original callback was accepted. A
 * null callback yields null, and a forwarder class with no table entry fails fast with a
 * NullPointerException.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Stateless utility: all state is the static builder table, and the only method reads it without
 * changing it.
 */
public class CallbackForwarderFactory {

    /**
     * Keyed by the forwarder class, not the callback interface, so the caller chooses the wrapper
     * explicitly. Each value takes the callback as Object and returns the forwarder as a wildcard
     * type, which lets entries for unrelated callback interfaces share one map. Entries are
     * written only in the static initializer below, and the JVM finishes class initialization
     * before any thread can call the factory. Concurrent lookups in this plain HashMap therefore
     * need no locking, as long as no code adds entries later.
     */
    private static final Map<Class<?>, BiFunction<Object, Handler, CallbackForwarder<?>>>
        callbackForwarderCreatorMap = new HashMap<>();

    static {
        // Every entry follows the same shape: the key is the forwarder class, and the lambda casts
        // the Object argument to the callback interface that forwarder's constructor takes and
        // passes the Handler through unchanged. The cast is checked when the lambda runs, so a
        // callback of the wrong interface throws ClassCastException at that point rather than when
        // the table is built.
        callbackForwarderCreatorMap.put(CallbackForwarder.AdaptiveLensModeInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.AdaptiveLensModeInfoCallbackForwarder((AdaptiveLensModeInfoCallback) callback, handler));
        // Example trace: createCallbackWithForwarder(AeInfoCallbackForwarder.class, aeCallback,
        // handler) finds this lambda, which casts aeCallback to AeInfoCallback and returns new
        // AeInfoCallbackForwarder(aeCallback, handler). That object is what the caller receives.
        callbackForwarderCreatorMap.put(CallbackForwarder.AeInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.AeInfoCallbackForwarder((AeInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.AfInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.AfInfoCallbackForwarder((AfInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.AgifEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.AgifEventCallbackForwarder((AgifEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.AutoFramingInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.AutoFramingInfoCallbackForwarder((AutoFramingInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.BokehInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.BokehInfoCallbackForwarder((BokehInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.BrightnessValueCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.BrightnessValueCallbackForwarder((BrightnessValueCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.BurstPictureCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.BurstPictureCallbackForwarder((BurstPictureCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.BurstShotFpsCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.BurstShotFpsCallbackForwarder((BurstShotFpsCallback) callback, handler));
        // The callback type here is the StateCallback nested in CamDevice rather than a type from
        // the callback package, so the import of CamDevice exists for this entry alone.
        callbackForwarderCreatorMap.put(CallbackForwarder.CamDeviceStateCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.CamDeviceStateCallbackForwarder((CamDevice.StateCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.CameraRunningDebugInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.CameraRunningDebugInfoCallbackForwarder((CameraRunningDebugInfoCallback) callback, handler));
        // The order of put calls has no effect on lookups because every key is a distinct class.
        // If a key were registered twice, the later put would silently replace the earlier
        // builder.
        callbackForwarderCreatorMap.put(CallbackForwarder.ColorTemperatureCallbackForwarder.class, (callback, handler)
                -> new CallbackForwarder.ColorTemperatureCallbackForwarder((ColorTemperatureCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.CompositionGuideEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.CompositionGuideEventCallbackForwarder((CompositionGuideEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.CompositionGuideInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.CompositionGuideInfoCallbackForwarder((CompositionGuideInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.DepthInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.DepthInfoCallbackForwarder((DepthInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.DofMultiInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.DofMultiInfoCallbackForwarder((DofMultiInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.DynamicShotCaptureDurationCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.DynamicShotCaptureDurationCallbackForwarder((DynamicShotCaptureDurationCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.DynamicShotInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.DynamicShotInfoCallbackForwarder((DynamicShotInfoCallback) callback, handler));
        // Adding a forwarder means adding one entry in this same form. Without it, requests for
        // that forwarder class reach the requireNonNull check below and throw
        // NullPointerException, even when the callback itself is valid.
        callbackForwarderCreatorMap.put(CallbackForwarder.EvCompensationValueCallbackForwarder.class, (callback, handler)
                -> new CallbackForwarder.EvCompensationValueCallbackForwarder((EvCompensationValueCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.EventFinderResultCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.EventFinderResultCallbackForwarder((EventFinderResultCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.ExposureTimeCallbackForwarder.class, (callback, handler)
                -> new CallbackForwarder.ExposureTimeCallbackForwarder((ExposureTimeCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.FaceAlignmentEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.FaceAlignmentEventCallbackForwarder((FaceAlignmentEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.FaceLandmarkEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.FaceLandmarkEventCallbackForwarder((FaceLandmarkEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.FaceRecognitionEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.FaceRecognitionEventCallbackForwarder((FaceRecognitionEventCallback) callback, handler));
        // This entry sits between the face entries instead of in alphabetical order. That is
        // harmless for the map, but a maintainer searching the list by name should not rely on it
        // being sorted.
        callbackForwarderCreatorMap.put(CallbackForwarder.HumanTrackingEventCallbackForwarder.class, (callback, handler)
                -> new CallbackForwarder.HumanTrackingEventCallbackForwarder((HumanTrackingEventCallback) callback, handler));
        // Each builder creates a new forwarder on every call. Two requests with the same callback
        // and handler therefore return two distinct forwarder objects, and any identity comparison
        // against an earlier result will fail.
        callbackForwarderCreatorMap.put(CallbackForwarder.FaceDetectionInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.FaceDetectionInfoCallbackForwarder((FaceDetectionInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.FacialAttributeEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.FacialAttributeEventCallbackForwarder((FacialAttributeEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.FoodEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.FoodEventCallbackForwarder((FoodEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.HandGestureDetectionInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.HandGestureDetectionInfoCallbackForwarder((HandGestureDetectionInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.LensDirtyDetectCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.LensDirtyDetectCallbackForwarder((LensDirtyDetectCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.LensInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.LensInfoCallbackForwarder((LensInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.LensSuggestionCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.LensSuggestionCallbackForwarder((LensSuggestionCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.LightConditionCallbackForwarder.class, (callback, handler)
                -> new CallbackForwarder.LightConditionCallbackForwarder((LightConditionCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.LiveHdrStateCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.LiveHdrStateCallbackForwarder((LiveHdrStateCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.MultiViewInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.MultiViewInfoCallbackForwarder((MultiViewInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.NaturalBlurInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.NaturalBlurInfoCallbackForwarder((NaturalBlurInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.ObjectTrackingInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.ObjectTrackingInfoCallbackForwarder((ObjectTrackingInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.PalmDetectionEventCallbackForwarder.class, (callback, handler)
                -> new CallbackForwarder.PalmDetectionEventCallbackForwarder((PalmDetectionEventCallback) callback, handler));
        // The key's name differs from the callback type: PanoramaCallbackForwarder wraps a
        // PanoramaEventCallback. Callers must pass this exact class; there is no key named after
        // the event callback.
        callbackForwarderCreatorMap.put(CallbackForwarder.PanoramaCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.PanoramaCallbackForwarder((PanoramaEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.PictureCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.PictureCallbackForwarder((PictureCallback) callback, handler));
        // Another name mismatch: PostProcessorCallbackForwarder is built from a
        // PostProcessorStatusCallback. The cast inside the lambda decides which callback is
        // accepted, not the forwarder's name.
        callbackForwarderCreatorMap.put(CallbackForwarder.PostProcessorCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.PostProcessorCallbackForwarder((PostProcessorStatusCallback) callback, handler));
        // The Handler is never inspected here, so a null handler reaches the forwarder's
        // constructor unchanged. Whatever that constructor does with it applies to every entry in
        // this table.
        callbackForwarderCreatorMap.put(CallbackForwarder.PreviewCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.PreviewCallbackForwarder((PreviewCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.PreviewSnapShotCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.PreviewSnapShotCallbackForwarder((PreviewSnapShotCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.PreviewStateCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.PreviewStateCallbackForwarder((PreviewStateCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.QRCodeDetectionEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.QRCodeDetectionEventCallbackForwarder((QRCodeDetectionEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.RawPictureCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.RawPictureCallbackForwarder((RawPictureCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.RecordStateCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.RecordStateCallbackForwarder((RecordStateCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.RecordingMotionSpeedModeInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.RecordingMotionSpeedModeInfoCallbackForwarder((RecordingMotionSpeedModeInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.SensorSensitivityCallbackForwarder.class, (callback, handler)
                -> new CallbackForwarder.SensorSensitivityCallbackForwarder((SensorSensitivityCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.SlowMotionEventDetectionEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.SlowMotionEventDetectionEventCallbackForwarder((SlowMotionEventDetectionEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.SmartScanEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.SmartScanEventCallbackForwarder((SmartScanEventCallback) callback, handler));
        // The generic-sounding StateCallbackForwarder takes a MakerStateCallback, which is
        // different from CamDeviceStateCallbackForwarder above. Choosing the wrong one of the two
        // makes the cast in the lambda throw ClassCastException.
        callbackForwarderCreatorMap.put(CallbackForwarder.StateCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.StateCallbackForwarder((MakerStateCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.SuperSlowMotionInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.SuperSlowMotionInfoCallbackForwarder((SuperSlowMotionInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.SwFaceDetectionEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.SwFaceDetectionEventCallbackForwarder((SwFaceDetectionEventCallback) callback, handler));
        // The two scene detection forwarders are separate keys with separate callback interfaces,
        // so an event callback cannot be wrapped through the info forwarder, or the reverse,
        // without failing the cast.
        callbackForwarderCreatorMap.put(CallbackForwarder.SceneDetectionEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.SceneDetectionEventCallbackForwarder((SceneDetectionEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.SceneDetectionInfoCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.SceneDetectionInfoCallbackForwarder((SceneDetectionInfoCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.SingleBokehEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.SingleBokehEventCallbackForwarder((SingleBokehEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.StarEffectEventCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.StarEffectEventCallbackForwarder((StarEffectEventCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.StillCaptureProgressCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.StillCaptureProgressCallbackForwarder((StillCaptureProgressCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.ThumbnailCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.ThumbnailCallbackForwarder((ThumbnailCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.TouchAeStateCallbackForwarder.class, (callback, handler)
                -> new CallbackForwarder.TouchAeStateCallbackForwarder((TouchAeStateCallback) callback, handler));
        callbackForwarderCreatorMap.put(CallbackForwarder.ZoomLockStateCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.ZoomLockStateCallbackForwarder((ZoomLockStateCallback) callback, handler));
        // This last entry is placed after the alphabetical run. Its position does not matter,
        // since class initialization completes all of these puts before
        // createCallbackWithForwarder can run.
        callbackForwarderCreatorMap.put(CallbackForwarder.STPictureCallbackForwarder.class, (callback, handler)
            -> new CallbackForwarder.STPictureCallbackForwarder((STPictureCallback) callback, handler));
    }

    /**
     * The unchecked warning comes from casting the wildcard CallbackForwarder result to the type
     * variable CallbackT. Because of erasure, that cast is not checked inside this method. If the
     * forwarder does not actually implement the caller's callback type, the ClassCastException
     * appears at the caller's assignment instead.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CallbackForwarder<CallbackT>, CallbackT> CallbackT createCallbackWithForwarder(
        Class<T> forwarderClass, CallbackT callback, Handler handler) {
        // A null callback short-circuits before any lookup. Callers can pass an optional callback
        // straight through and get null back, and even an unregistered forwarder class does not
        // throw in that case.
        if (callback == null) {
            // Returning null instead of a forwarder means nothing is created or attached for an
            // absent callback. Code that consumes the result must accept null wherever it accepted
            // the original callback.
            return null;
        }

        // The lookup uses the exact class object. A subclass of a registered forwarder, or an
        // interface it implements, finds no entry, because HashMap matches keys with Class.equals,
        // which is identity.
        BiFunction<Object, Handler, CallbackForwarder<?>> callbackBuilder = callbackForwarderCreatorMap.get(forwarderClass);
        // This fails fast with NullPointerException for any forwarder class missing from the
        // table, and also for a null forwarderClass, since the map holds no null key. Without the
        // check, the same failure would occur one line later as a less obvious NPE inside apply.
        Objects.requireNonNull(callbackBuilder);

        // The builder does the real work: it casts the callback, constructs the forwarder with the
        // handler, and returns it. The generic bound T extends CallbackForwarder<CallbackT> ties
        // the forwarder class to the callback type at compile time. Ordinary calls therefore pair
        // a forwarder with its own callback interface, and the runtime casts only guard calls made
        // through raw or unchecked types.
        return (CallbackT) callbackBuilder.apply(callback, handler);
    }
}
