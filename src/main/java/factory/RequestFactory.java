/*
 * Each queued step maps to exactly one request class, chosen by the type alone. The argument is
 * read only by the cases that cast it, and the cast picks the constructor overload at compile
 * time.
 */
package factory;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.FpsRangeApplier;
import app.ar.request.ApplySettingsRequest;
import app.ar.request.ArRequest;
import app.ar.request.ArRequest2;
import app.ar.request.CameraStateRequest;
import app.ar.request.ChangePreviewSurfaceSizeRequest;
import app.ar.request.ConnectMakerRequest;
import app.ar.request.CreateArPhotoMakerRequest;
import app.ar.request.CreateArProcessorRequest;
import app.ar.request.CreateBasicPhotoMakerRequest;
import app.ar.request.KeyValue;
import app.ar.request.OpenCameraRequest;
import app.ar.request.PauseRecordingRequest;
import app.ar.request.RequestType;
import app.ar.request.SetPrivateSettingRequest;

/**
 * Builds the request that carries out one queued step. ArRequest and CameraStateRequest serve
 * several types through their integer codes; argument is the value the step was queued with
 * (camera id, ratio, orientation, wait time, error code, pause flag, setting).
 */
public final class RequestFactory {
    private RequestFactory() {
    }

    /**
     * Passing an argument of a type other than the one a case casts to throws ClassCastException;
     * types that take no argument ignore it.
     */
    public static ArRequest2 create(ExtendedTextStyleListener engine, app.ar.engine.MakerHolder makerHolder, RequestType type, Object argument) {
        switch (type) {
            case OPEN_CAMERA:
                return new OpenCameraRequest(makerHolder, engine, type, (Integer) argument);
            case CLOSE_CAMERA:
                // The last code tells the four CameraStateRequest steps apart: 0 close, 1 error, 2
                // switch prepared, 3 wait.
                return new CameraStateRequest(makerHolder, engine, type, (Integer) argument, 0);
            case HANDLE_CAMERA_ERROR:
                return new CameraStateRequest(makerHolder, engine, type, (Integer) argument, 1);
            case NOTIFY_SWITCH_CAMERA_PREPARED:
                return new CameraStateRequest(makerHolder, engine, type, (Integer) argument, 2);
            case WAIT:
                return new CameraStateRequest(makerHolder, engine, type, (Integer) argument, 3);
            case START_CONNECTING_MAKER:
                // Across all ArRequest cases, each code from 0 to 18 is used by exactly one type,
                // so codes must stay unique when a type is added.
                return new ArRequest(makerHolder, engine, type, 10, 0);
            case INITIALIZE_MAKER:
                // The maker-creation requests take their arguments in the order holder, type,
                // engine rather than holder, engine, type.
                return new CreateArPhotoMakerRequest(makerHolder, type, engine);
            case INITIALIZE_ARCORE_MAKER:
                return new CreateBasicPhotoMakerRequest(makerHolder, type, engine);
            case WAIT_PREVIEW_SURFACE:
                // This uses the same class as PAUSE_VIDEO_RECORDING but its three-argument
                // constructor, so no pause flag is passed.
                return new PauseRecordingRequest(makerHolder, type, engine);
            case CHANGE_PREVIEW_SURFACE_SIZE:
                return new ChangePreviewSurfaceSizeRequest(makerHolder, engine, type, (Integer) argument);
            case PREPARE_MAKER:
                return new CreateArProcessorRequest(makerHolder, type, engine);
            case CONNECT_MAKER:
                return new ConnectMakerRequest(makerHolder, type, engine);
            case PREPARE_START_PREVIEW:
                return new ArRequest(makerHolder, engine, type, 6, 0);
            // The steps below render or record through the preview, so they take the current
            // sensor rotation when they are built.
            case START_PREVIEW:
                return new ArRequest(makerHolder, engine, type, 11);
            case TAKE_PREVIEW_PICTURE:
                return new ArRequest(makerHolder, engine, type, 15);
            case TAKE_PREVIEW_SNAPSHOT:
                return new ArRequest(makerHolder, engine, type, 16);
            case TAKE_VIDEO_SNAPSHOT:
                return new ArRequest(makerHolder, engine, type, 17);
            case START_VIDEO_RECORDING:
                return new ArRequest(makerHolder, engine, type, 12);
            case STOP_PREVIEW:
                return new ArRequest(makerHolder, engine, type, 13, 0);
            case PREPARE_TAKE_PICTURE:
                return new ArRequest(makerHolder, engine, type, 7, 0);
            case CANCEL_PREPARE_TAKE_PICTURE:
                return new ArRequest(makerHolder, engine, type, 1, 0);
            case CANCEL_AUTO_FOCUS:
                return new ArRequest(makerHolder, engine, type, 0, 0);
            case WAIT_AE_AF_TRIGGER_STATE_CHANGED:
                return new ArRequest(makerHolder, engine, type, 18, 0);
            case PREPARE_MEDIA_RECORDER:
                return new ArRequest(makerHolder, engine, type, 5, 0);
            case NOTIFY_START_VIDEO_RECORDING_PREPARED:
                return new ArRequest(makerHolder, engine, type, 3, 0);
            case NOTIFY_SWITCH_CAMERA_COMPLETED:
                return new ArRequest(makerHolder, engine, type, 4, 0);
            case RESUME_VIDEO_RECORDING:
                return new ArRequest(makerHolder, engine, type, 9, 0);
            case STOP_VIDEO_RECORDING:
                return new ArRequest(makerHolder, engine, type, 14, 0);
            case CANCEL_VIDEO_RECORDING:
                return new ArRequest(makerHolder, engine, type, 2, 0);
            case RELEASE_MEDIA_RECORDER:
                return new ArRequest(makerHolder, engine, type, 8, 0);
            case PAUSE_VIDEO_RECORDING:
                // The Boolean is the pause flag queued with the step.
                return new PauseRecordingRequest(makerHolder, engine, type, (Boolean) argument);
            case SET_ORIENTATION:
                // The Integer cast selects the orientation overload, and the KeyValue cast on the
                // next case selects the setting overload of the same class.
                return new SetPrivateSettingRequest(makerHolder, engine, type, (Integer) argument);
            case SET_PRIVATE_SETTING:
                return new SetPrivateSettingRequest(makerHolder, engine, type, (KeyValue) argument);
            case APPLY_SETTINGS:
                // The queued FpsRangeApplier is handed over unchanged.
                return new ApplySettingsRequest(makerHolder, engine, type, (FpsRangeApplier) argument);
            default:
                // Any RequestType constant without a case here fails the queued step, so a new
                // type needs its own case.
                throw new IllegalArgumentException("Unknown request type : " + type);
        }
    }
}
