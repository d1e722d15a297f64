/*
 * Prepares the camera connection for an AR session. It picks an input mode from the camera facing
 * and, on first use, builds the AR processor with its face-sticker and localization engines. It
 * then fills a ConnectionInfo with the stream type and output surface and stores it in the shared
 * context's connectionInfo. When the processor already exists, the build step is skipped but the
 * connection info is still produced. It runs only while the session is CONNECTING and recording is
 * IDLE or switching facing.
 */
package app.ar.request;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.ar.engine.FacialStickerEngine;
import app.ar.engine.LocalizationEngine;
import app.ar.engine.PreviewSurface;
import app.ar.text.FontMapper;
import app.picking.PickingTaskManager;
import app.task.TaskHolder;

import camera.feature.FeatureFlags;

import com.arcsoft.libfaceoutline.FaceOutlineEngine;
import com.arcsoft.libfacialsticker.jni.ArcFacialSticker;
import com.arcsoft.libpetsticker.jni.ArcPetSticker;
import com.arcsoft.libpetsticker.parameters.ASPSInitInfo;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.arscene.vizar.VizARProcessor;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SurfaceData;

import app.settings.ui.CameraSettings;

import app.camera.util.SystemUtil;

import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CreateArProcessorRequest
extends ArRequest2 {
    public CreateArProcessorRequest(app.ar.engine.MakerHolder requestContext, RequestType requestType, ExtendedTextStyleListener listener) {
        super(requestContext, requestType, listener);
    }

    @Override
    public void execute() {
        ConnectionInfo connectionInfo = new ConnectionInfo(new DeviceConfiguration.Parameters());
        CommonEngine commonEngine = (CommonEngine)this.target;
        BelteTraActivity belteTraActivity = (BelteTraActivity)commonEngine.activity;
        int mode;
        // Facing 0 gives mode 1 and any other facing gives mode 2; the same facing value 0 later
        // counts as the front camera.
        if (belteTraActivity.cameraSettings.cameraFacing == 0) {
            mode = 1;
        } else {
            mode = 2;
        }
        connectionInfo.mode = mode;
        ArProcessorImpl processor = commonEngine.arProcessor;
        int rotation = belteTraActivity.getDisplayRotation();
        app.ar.engine.MakerHolder requestContext = this.context;
        Handler handler = (Handler) requestContext.callbackHandler;
        Log.i("ARProcessorImpl", "createArProcessor - type : 1 mode : " + mode + " displayRotation : " + rotation);
        // A non-null processor means an earlier creation already ran, so nothing is rebuilt or
        // re-initialized.
        if (processor.vizProcessor != null) {
            Log.w("ARProcessorImpl", "return because mVizARProcessor is not null.");
        } else {
            processor.pickRequested = false;
            TaskHolder pickingTasks = PickingTaskManager.tasks;
            // The picking executor lives in a static holder, so it is created only once across
            // requests.
            if (pickingTasks.executor == null) {
                pickingTasks.executor = Executors.newSingleThreadExecutor();
            }
            processor.sessionState = 1;
            processor.inputMode = mode;
            CommonEngine host = processor.host;
            BelteTraActivity activity = (BelteTraActivity) host.activity;
            processor.vizProcessor = new VizARProcessor(activity.getApplicationContext(),
                    Objects.requireNonNull(activity), handler.getLooper());
            processor.vizProcessor.setProcessorListener(processor.frameListener);
            processor.vizProcessor.setTypefaceMapper(new FontMapper());
            VizARProcessor vizProcessor = processor.vizProcessor;
            int orientation = host.orientation;
            // An orientation of -1 is passed to the processor as 0.
            vizProcessor.setOrientationChanged(orientation == -1 ? 0 : orientation);
            activity.previewLayoutManager.addListener(processor);
            // At the end of execute this texture becomes the camera output surface when the AR
            // processor is active, so its default buffer size is set to the preview surface size.
            SurfaceTexture texture = processor.cameraTexture = new SurfaceTexture(0);
            PreviewSurface previewSurface = host.previewSurface;
            texture.setDefaultBufferSize(previewSurface.surfaceSize.getWidth(), previewSurface.surfaceSize.getHeight());
            if (processor.stickerEngine == null) {
                processor.stickerEngine = new FacialStickerEngine(host);
            }
            boolean frontFacing;
            if (((CameraSettings) processor.settings).cameraFacing == 0) {
                frontFacing = true;
            } else {
                frontFacing = false;
            }
            FacialStickerEngine stickerEngine = processor.stickerEngine;
            VizARProcessor engineProcessor = processor.vizProcessor;
            Log.i("FacialStickerEngine", "initialize E");
            stickerEngine.vizArProcessor = engineProcessor;
            stickerEngine.isFrontCamera = frontFacing;
            if (stickerEngine.faceOutlineEngine == null) {
                stickerEngine.faceOutlineEngine = new FaceOutlineEngine(FeatureFlags.faceLandmarkVersion);
            }
            FaceOutlineEngine faceOutlineEngine = stickerEngine.faceOutlineEngine;
            // The face outline engine gets 1 for the front camera and 0 for the back; the same
            // flag selects the rotation mode.
            int facing = stickerEngine.isFrontCamera ? 1 : 0;
            faceOutlineEngine.init(facing, 1114240, 1, stickerEngine.getRotationMode(facing != 0), 3);
            String templatePath = stickerEngine.templatePath;
            if (stickerEngine.facialSticker == null) {
                // A LinkageError, such as one raised when a native library cannot be loaded, is
                // logged and initialization carries on without failing the request.
                try {
                    stickerEngine.facialSticker = new ArcFacialSticker();
                    stickerEngine.facialSticker.CreateEngine();
                    stickerEngine.facialSticker.Initialize(templatePath);
                    stickerEngine.facialSticker.SetFaceDrawableExpandScale(2.95F, 2.95F, 3.45F, 2.45F);
                } catch (LinkageError linkageError) {
                    Log.e("FacialStickerEngine", "Failed to create facial sticker engine: " + linkageError.getMessage());
                }
            }
            // The pet sticker engine is built only when the pet detection flag is on; it shares
            // the face sticker's template path and runs in preview mode for up to three pets.
            if (FeatureFlags.petDetection && stickerEngine.petSticker == null) {
                try {
                    stickerEngine.petSticker = new ArcPetSticker();
                    stickerEngine.petSticker.CreateEngine();
                    ASPSInitInfo info = new ASPSInitInfo();
                    info.m_StickerTemplatePath = templatePath;
                    info.m_IsPreview = true;
                    info.m_ProcessPetCount = 3;
                    stickerEngine.petSticker.Initialize(info);
                    stickerEngine.petSticker.SetFaceDrawableExpandScale(1.5F, 1.5F, 1.5F, 1.5F);
                } catch (LinkageError linkageError) {
                    Log.e("FacialStickerEngine", "Failed to create pet sticker engine: " + linkageError.getMessage());
                }
            }
            // A fresh array on every initialization: slots 0 to 2 stay 0 and slots 3 to 5 get
            // 1073741824, 1073741825 and 1073741826.
            stickerEngine.faceIds = new long[6];
            for (int index = 3; index < 6; index++) {
                stickerEngine.faceIds[index] = 1073741821 + index;
            }
            Log.i("FacialStickerEngine", "initialize X");
            if (processor.localizationEngine == null) {
                processor.localizationEngine = new LocalizationEngine();
            }
            LocalizationEngine localizationEngine = processor.localizationEngine;
            Log.i("ARLocalizationEngine", "initialize E");
            localizationEngine.frontFacing = frontFacing;
            Log.i("ARLocalizationEngine", "initialize X");
            // Outside a phone layout the display rotation is forced to 0; for example, a rotation
            // of 90 is stored as 0.
            processor.displayRotation = !SystemUtil.isPhoneLayout(activity.getApplicationContext()) ? 0 : rotation;
            // Reset to false for the new session before any frame arrives.
            processor.previewImageAvailable.set(false);
            if (frontFacing) {
                // The saved-scene flag is cleared only when the front camera is used.
                processor.sceneSaved = false;
            }
            processor.updateSurfaceSize();
            // Created once and kept, so a later creation reuses the existing pool.
            if (processor.workerPool == null) {
                processor.workerPool = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            }
        }
        // When the capability reports sensor crop support, the stream type is set to full;
        // otherwise the parameters keep their default.
        if (((CameraCapabilityInfo) commonEngine.getCapability()).capabilities.getSamsungFeatureSensorCropAvailable()) {
            DeviceConfiguration.Parameters.StreamType streamType = DeviceConfiguration.Parameters.StreamType.TYPE_FULL;
            connectionInfo.parameters.setStreamType(streamType);
        }
        ArProcessorImpl faceController = commonEngine.arProcessor;
        // With the AR processor active, the camera renders into a Surface wrapping cameraTexture,
        // which may come from an earlier creation when the build step was skipped; otherwise it
        // renders into the preview view's surface.
        connectionInfo.surfaceData = new SurfaceData(faceController.isVizArActivated()
                ? new Surface(faceController.cameraTexture)
                : commonEngine.previewSurface.surfaceView.getHolder().getSurface());
        // execute returns nothing, so the caller reads the result from the shared context.
        requestContext.connectionInfo = connectionInfo;
    }

    @Override
    public boolean isAllowedInCaptureState(RecordingState recordingState) {
        RecordingState recordingState2 = RecordingState.IDLE;
        if (recordingState != recordingState2) {
            recordingState2 = RecordingState.SWITCHING_RECORD_FACING;
            if (recordingState != recordingState2) return false;
        }
        return true;
    }

    @Override
    public boolean isAllowedInState(SessionState sessionState) {
        SessionState sessionState2 = SessionState.CONNECTING;
        return sessionState == sessionState2;
    }
}
