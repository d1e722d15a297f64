/*
 * Drives each ARCore frame on the GL thread. It binds the camera texture, updates the session,
 * runs localization until it finishes, builds the view-times-anchor matrix, and returns the VizAR
 * processor's result for the frame. It shares state with ArProcessorImpl through its fields, such
 * as the one-shot recordingReady and pickRequested flags and the sceneSaved and callbacksNotified
 * latches. A pick request becomes a PixelCopyTask posted to a task runner.
 */
package app.ar.engine;

import android.graphics.Rect;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;

import com.google.ar.core.Camera;
import com.google.ar.core.Coordinates2d;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.SharedCamera;
import com.google.ar.core.exceptions.SessionPausedException;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.arscene.vizar.VizARProcessor;

import app.ar.drawing.ProcessStartListener;
import app.ar.thread.TaskRunner;
import app.settings.ui.CameraSettings;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ArCoreUpdateListener implements VizARProcessor.VizARCoreListener {
    public final ArProcessorImpl processor;

    public ArCoreUpdateListener(ArProcessorImpl arProcessorImpl) {
        this.processor = arProcessorImpl;
    }

    @Override
    public final boolean onARCoreUpdate(int textureId) {
        ArProcessorImpl processor = this.processor;
        Session session = processor.arSession;
        float[] modelMatrix = processor.modelMatrix;
        float[] viewMatrix = processor.viewMatrix;
        if (session != null && processor.vizProcessor != null) {
            CommonEngine host = processor.host;
            if (host.isPreviewing() && ((BelteTraActivity) host.activity).resumed) {
                processor.arSession.setCameraTextureName(textureId);
                AtomicBoolean recordingReady = processor.recordingReady;
                try {
                    Frame frame;
                    // The image-to-view rect mapping is recomputed only on the frame that finds
                    // this flag set, and then the flag is cleared.
                    if (recordingReady.get()) {
                        Log.i("ARProcessorImpl", "mSetProcessInfoRequired true");
                        frame = processor.arSession.update();
                        Size imageSize = processor.arSession.getCameraConfig().getImageSize();
                        // Image corners mapped into view coordinates
                        float[][] imagePoints = {{0.0F, 0.0F}, {imageSize.getWidth(), imageSize.getHeight()}};
                        float[][] viewPoints = new float[2][2];
                        frame.transformCoordinates2d(Coordinates2d.IMAGE_PIXELS, imagePoints[0], Coordinates2d.VIEW, viewPoints[0]);
                        frame.transformCoordinates2d(Coordinates2d.IMAGE_PIXELS, imagePoints[1], Coordinates2d.VIEW, viewPoints[1]);
                        Rect rect = ((BelteTraActivity) host.activity).previewLayoutManager
                                .getPreviewRect(((CameraSettings) processor.settings).getPreviewRatio());
                        processor.stickerEngine.setImageRectForARCore(rect, viewPoints, processor.displayRotation);
                        recordingReady.set(false);
                    } else {
                        frame = processor.arSession.update();
                    }
                    ArProcessorImpl.notifyCameraReady(processor, frame);
                    Camera camera = frame.getCamera();
                    // getViewMatrix overwrites the processor's own viewMatrix array, so the
                    // product stored there on the previous frame never accumulates.
                    camera.getViewMatrix(viewMatrix, 0);
                    LocalizationEngine localizationEngine = processor.localizationEngine;
                    // Localization is updated while it is still running or not yet ready, and only
                    // until the scene is saved. Once it has stopped and is ready, sceneSaved
                    // latches true and localization is no longer updated.
                    if (!(!localizationEngine.running && localizationEngine.ready) && !processor.sceneSaved) {
                        localizationEngine.update(camera, frame, viewMatrix);
                    } else {
                        processor.sceneSaved = true;
                        // callbacksNotified makes the start listeners fire only once, on the first
                        // frame after localization ends.
                        if (!processor.callbacksNotified) {
                            for (ProcessStartListener listener : (CopyOnWriteArrayList<ProcessStartListener>) processor.startProcessListeners) {
                                listener.onProcessStarted();
                            }
                            processor.callbacksNotified = true;
                        }
                    }
                    ArProcessorImpl.copyCameraImages(processor, frame);
                    processor.submitPendingTask();
                    // The localization anchor is adopted only while the processor's anchor still
                    // equals the model matrix and the two differ. It is copied, so later writes to
                    // the localization array do not move it.
                    if (Arrays.equals(processor.anchorMatrix, modelMatrix)
                            && !Arrays.equals(processor.localizationEngine.anchorMatrix, modelMatrix)) {
                        float[] anchorMatrix = processor.localizationEngine.anchorMatrix;
                        processor.anchorMatrix = Arrays.copyOf(anchorMatrix, anchorMatrix.length);
                    }
                    // The product is copied back into viewMatrix, so processARCore receives view
                    // times anchor.
                    float[] combinedMatrix = new float[16];
                    // Matrix.multiplyMM gives undefined results when the result array overlaps an
                    // input, so the product goes into a temporary array first.
                    Matrix.multiplyMM(combinedMatrix, 0, processor.viewMatrix, 0, processor.anchorMatrix, 0);
                    System.arraycopy(combinedMatrix, 0, viewMatrix, 0, 16);
                    // The flag is cleared before posting so only one copy task starts per request.
                    // PixelCopyTask sets it again when no contour is found.
                    if (processor.pickRequested) {
                        processor.pickRequested = false;
                        SharedCamera sharedCamera = processor.arSession.getSharedCamera();
                        PixelCopyTask pixelCopyTask = new PixelCopyTask(processor, frame, sharedCamera);
                        TaskRunner.DEFAULT.post(pixelCopyTask);
                    }
                    return processor.vizProcessor.processARCore(processor.arSession, frame, viewMatrix);
                } catch (SessionPausedException e) {
                    return false;
                } catch (Exception e) {
                    Log.e("ARProcessorImpl", "Error in onARCoreUpdate: " + e.getMessage());
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onGLRelease() {
        Log.d("ARProcessorImpl", "onGLRelease");
        return false;
    }
}
