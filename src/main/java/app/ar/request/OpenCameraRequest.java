/*
 * Opens the camera for a given id and takes one of two paths based on the selected facing. The
 * ARCore path reuses or creates the engine's shared-camera ARCore session and applies the first
 * supported camera config. It then picks a preview size matching that config's texture aspect
 * ratio and opens through CameraHolder. The other path closes any ARCore session and opens
 * directly. Both report to the engine's device state listener on the holder's callback handler,
 * and execute ends as OPENED, or as SHUTDOWN and cancelled on a caught failure.
 */
package app.ar.request;

import android.os.Handler;
import android.util.Log;
import android.util.Size;

import app.ar.drawing.DrawingHost;
import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;
import app.ar.engine.MakerHolder;
import app.camera.util.SystemUtil;

import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.UnavailableException;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.arscene.vizar.VizAREnvironment;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.exception.ArCoreOperationException;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.sec.android.app.TraceWrapper;

import java.util.EnumSet;
import java.util.List;

public final class OpenCameraRequest extends ArRequest2
{
    /**
     * Passed to both open calls. It is fixed at construction and is independent of
     * cameraSettings.cameraId.
     */
    public final int cameraId;
    
    /**
     * The listener comes before the request type here, and the two are swapped in the super call.
     */
    public OpenCameraRequest(final MakerHolder makerHolder, final ExtendedTextStyleListener extendedTextStyleListener, final RequestType requestType, final int cameraId) {
        super(makerHolder, requestType, extendedTextStyleListener);
        this.cameraId = cameraId;
    }
    
    @Override
    public void execute() {
        TraceWrapper.asyncTraceBegin("OpenCameraRequest", 0);
        final StringBuilder sb = new StringBuilder("Device - OpenCameraRequest(ID:");
        sb.append(this.cameraId);
        sb.append(") : Start[");
        sb.append(System.currentTimeMillis());
        sb.append("]");
        Log.i("ARDoodle", sb.toString());
        final CommonEngine commonEngine = (CommonEngine)this.target;
        final DrawingHost activity = commonEngine.activity;
        final CameraHolder instance = CameraHolder.getInstance(((BelteTraActivity)activity).getApplicationContext());
        try {
            final int cameraFacing = ((BelteTraActivity)activity).cameraSettings.cameraFacing;
            final MakerHolder context = this.context;
            // Facing 1 takes the ARCore path, and every other value opens without ARCore.
            if (cameraFacing == 1) {
                Session arSession = commonEngine.arSession;
                final CameraCapabilityInfo capabilityInfo = (CameraCapabilityInfo)commonEngine.getCapability();
                // A session kept on the engine from an earlier open is reused, so focus mode is
                // configured only when the session is first created.
                if (arSession == null) {
                    arSession = new Session(((BelteTraActivity)activity).getApplicationContext(), EnumSet.of(Session.Feature.SHARED_CAMERA));
                    // Autofocus is requested only if the capability info reports it.
                    if (capabilityInfo.hasAutoFocus) {
                        final Config config = arSession.getConfig();
                        config.setFocusMode(Config.FocusMode.AUTO);
                        arSession.configure(config);
                    }
                    final CommonEngine commonEngine2 = commonEngine;
                    // The VizAR environment is fetched on first use on either path and then kept.
                    if (commonEngine2.vizEnvironment == null) {
                        commonEngine2.vizEnvironment = VizAREnvironment.getInstance();
                    }
                    commonEngine2.arSession = arSession;
                }
                // The first supported config is used, and an empty list would throw from get(0).
                final CameraConfig cameraConfig = arSession.getSupportedCameraConfigs(new CameraConfigFilter(arSession)).get(0);
                final Size textureSize = cameraConfig.getTextureSize();
                Log.d("ArRequest", "CameraConfig - image size " + cameraConfig.getImageSize() + " texture size : " + textureSize);
                arSession.setCameraConfig(cameraConfig);
                final CamCapability capabilities = capabilityInfo.capabilities;
                List<Size> list;
                // Devices with sensor crop query the preview size list with argument 0, and others
                // use the no-argument list.
                if (capabilities.getSamsungFeatureSensorCropAvailable()) {
                    list = capabilities.getSamsungScalerAvailablePreviewSizes(0);
                }
                else {
                    list = capabilities.getSamsungScalerAvailablePreviewSizes();
                }
                // The texture size, not the image size logged above, sets the target aspect ratio.
                // The chosen previewSize is what ConnectMakerRequest uses in mode 2.
                final double aspectRatio = SystemUtil.getAspectRatio(textureSize.getWidth(), textureSize.getHeight());
                final CommonEngine commonEngine3 = commonEngine;
                commonEngine3.previewSize = SystemUtil.chooseBestPreviewSize(((BelteTraActivity)commonEngine3.activity).getApplicationContext(), list, aspectRatio);
                // The open result arrives later through deviceStateListener, which is why this
                // request waits for a signal.
                instance.openArCoreCamera(this.cameraId, arSession, commonEngine.deviceStateListener, (Handler)context.callbackHandler);
            }
            else {
                final CommonEngine commonEngine4 = commonEngine;
                if (commonEngine4.vizEnvironment == null) {
                    commonEngine4.vizEnvironment = VizAREnvironment.getInstance();
                }
                // A session left from an earlier ARCore open is closed and cleared, so the next
                // ARCore open creates a fresh one.
                if (commonEngine4.arSession != null) {
                    commonEngine4.arSession.close();
                    commonEngine4.arSession = null;
                }
                instance.openCamera(this.cameraId, commonEngine.deviceStateListener, (Handler)context.callbackHandler);
            }
        }
        catch (CamAccessException ex) {
            Log.e("ArRequest", "CamAccessException : " + ex.getMessage());
            commonEngine.onCameraError(ex.getReason());
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        }
        catch (ArCoreOperationException ex) {
            Log.e("ArRequest", "ArCoreOperationException : " + ex.getMessage());
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        }
        catch (UnavailableException ex) {
            Log.e("ArRequest", "createForSharedCamera is failed : " + ex.getMessage());
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        }
        // OPENED records that the open was issued; the device itself is reported later through the
        // listener.
        this.resultState = SessionState.OPENED;
    }
    
    @Override
    public SessionState getSessionState() {
        return SessionState.OPENING;
    }
    
    @Override
    public boolean waitsForSignal() {
        // The open completes asynchronously, so the request stays pending until signalled.
        return true;
    }
    
    @Override
    public boolean isInterruptible() {
        // Once started, an open cannot be interrupted.
        return false;
    }
    
    @Override
    public boolean isAllowedInCaptureState(final RecordingState recordingState) {
        return recordingState == RecordingState.IDLE || recordingState == RecordingState.SWITCHING_RECORD_FACING;
    }
    
    @Override
    public boolean isAllowedInState(final SessionState sessionState) {
        // Opening passes this check only from IDLE or AR_CORE, so OPENING or CONNECTING sessions
        // fail it.
        return sessionState == SessionState.IDLE || sessionState == SessionState.AR_CORE;
    }
    
    /**
     * An interrupt or timeout leaves the session in SHUTDOWN.
     */
    @Override
    public void onInterrupted() {
        this.resultState = SessionState.SHUTDOWN;
    }
    
    @Override
    public void onTimeout() {
        this.resultState = SessionState.SHUTDOWN;
    }
}
