/*
 * Receives VizAR processor callbacks and applies them to the ArProcessorImpl and its CommonEngine
 * host. While VizAR is activated, info messages are forwarded to the UI thread as an ArActionTask.
 * A captured frame becomes either a preview-snapshot bitmap for the drawing presenter or a picture
 * handed to the picture processor, plus a thumbnail job when not recording. Each onPictureTaken
 * call counts initLatch down once. Undo/redo messages 16 and 17 set two processor flags and post
 * the same UI refresh.
 */
package app.ar.engine;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Size;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.arscene.vizar.VizARProcessor;

import app.ar.drawing.RecordingState;
import app.ar.request.CameraCapabilityInfo;
import app.ar.request.RequestType;
import worker.EngineRef;
import app.beltetra.ui.RunnableTask;
import app.presenter.BaseDrawingPresenter;

import java.nio.ByteBuffer;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class VizArListener implements VizARProcessor.VizARProcessorListener {
    public final ArProcessorImpl impl;

    public VizArListener(ArProcessorImpl arProcessorImpl) {
        this.impl = arProcessorImpl;
    }

    @Override // com.samsung.android.arscene.vizar.VizARProcessor.VizARProcessorListener
    public final void onHostCompleted(int result) {
    }

    @Override // com.samsung.android.arscene.vizar.VizARProcessor.VizARProcessorListener
    public final void onInfo(int message, int value, String objectId) {
        Log.v("ARProcessorImpl", "VizARProcessorListener.onInfo : message = " + message + ", value = " + value + ", objID = " + objectId);
        ArProcessorImpl arProcessorImpl = this.impl;
        if (arProcessorImpl.isVizArActivated()) {
            BelteTraActivity belteTraActivity = (BelteTraActivity) arProcessorImpl.host.activity;
            belteTraActivity.getClass();
            // The constructor takes owner, code, flag, action and value in that order, so message
            // becomes code, value becomes flag, and action 0 selects the info handler.
            belteTraActivity.runOnUiThread(new ArActionTask(this, message, value, 0, objectId));
        }
    }

    @Override // com.samsung.android.arscene.vizar.VizARProcessor.VizARProcessorListener
    public final void onPictureTaken(int message, ByteBuffer byteBuffer, int thumbRotate) {
        Log.v("ARProcessorImpl", "VizARProcessorListener.onPictureTaken : message = " + message);
        ArProcessorImpl arProcessorImpl = this.impl;
        // Message 3 is treated as a preview snapshot only while that request is pending; otherwise
        // it reaches only the latch countdown at the end.
        if (message == 3 && arProcessorImpl.host.cameraRequests.isPending(RequestType.TAKE_PREVIEW_SNAPSHOT)) {
            CommonEngine commonEngine = arProcessorImpl.host;
            int width = commonEngine.previewSurface.surfaceSize.getWidth();
            // copyPixelsFromBuffer needs width × height × 4 bytes for ARGB_8888, for example
            // 8,294,400 bytes for a 1080 × 1920 surface.
            Bitmap createBitmap = Bitmap.createBitmap(width, commonEngine.previewSurface.surfaceSize.getHeight(), Bitmap.Config.ARGB_8888);
            createBitmap.copyPixelsFromBuffer(byteBuffer);
            BaseDrawingPresenter baseDrawingPresenter = arProcessorImpl.roi;
            if (baseDrawingPresenter != null) {
                Log.v("PreviewAnimationPresenter", "onPreviewSnapShotTaken" + createBitmap);
                // An immutable copy is posted to the presenter's UI handler with type 14.
                Bitmap copy = createBitmap.copy(Bitmap.Config.ARGB_8888, false);
                ((BelteTraActivity) baseDrawingPresenter.activity).uiHandler.post(new RunnableTask(baseDrawingPresenter, 14, copy));
            }
            // Returning right after its own countdown keeps the latch at exactly one count per
            // call.
            arProcessorImpl.initLatch.countDown();
            return;
        }
        if (message == 2) {
            CommonEngine commonEngine3 = arProcessorImpl.host;
            RecordingState recordingState = commonEngine3.captureState;
            RecordingState recordingState2 = RecordingState.RECORDING;
            CommonEngine commonEngine4 = arProcessorImpl.host;
            if (recordingState == recordingState2) {
                // rewind() before put() copies the whole frame from position 0 into a new buffer,
                // which is then passed to the picture processor.
                ByteBuffer allocate = ByteBuffer.allocate(byteBuffer.capacity());
                byteBuffer.rewind();
                allocate.put(byteBuffer);
                commonEngine4.pictureProcessor.onFrameCaptured(allocate, commonEngine4.previewSurface.surfaceSize, new GregorianCalendar().getTimeInMillis());
                commonEngine4.cameraRequests.complete(RequestType.TAKE_VIDEO_SNAPSHOT);
            } else {
                List<Size> samsungScalerAvailableThumbnailSizes = ((CameraCapabilityInfo) commonEngine3.getCapability()).capabilities.getSamsungScalerAvailableThumbnailSizes();
                Size previewSize = commonEngine4.previewSurface.surfaceSize;
                Size thumbnailSize;
                if (samsungScalerAvailableThumbnailSizes == null) {
                    thumbnailSize = null;
                } else {
                    // Pick the size with the preview's aspect ratio whose width is closest to the preview width
                    int minWidthDiff = 100000;
                    int bestIndex = 0;
                    for (Size candidate : samsungScalerAvailableThumbnailSizes) {
                        // A zero height gives an infinite or NaN ratio, which the check below
                        // skips.
                        double ratio = (double) candidate.getWidth() / candidate.getHeight();
                        if (!Double.isNaN(ratio) && !Double.isInfinite(ratio)
                                && !(Math.abs(ratio - (double) previewSize.getWidth() / previewSize.getHeight()) > 0.03)) {
                            int widthDiff = Math.abs(candidate.getWidth() - previewSize.getWidth());
                            if (minWidthDiff > widthDiff) {
                                // indexOf returns the first equal element, so a duplicated size
                                // resolves to its earlier position.
                                bestIndex = samsungScalerAvailableThumbnailSizes.indexOf(candidate);
                                minWidthDiff = widthDiff;
                            }
                        }
                    }
                    thumbnailSize = samsungScalerAvailableThumbnailSizes.get(bestIndex);
                    Log.v("Util", "findThumbnailSize: " + thumbnailSize.toString());
                }
                EngineRef engineRef = commonEngine4.thumbnailProcessor;
                int rotation = commonEngine4.previewRotation;
                // Without an executor, the thumbnail step is logged and skipped, but the picture
                // is still delivered below.
                if ((ThreadPoolExecutor) engineRef.host == null) {
                    Log.e("ARCommonEngine", "ThumbnailProcessor.process : cannot execute.");
                } else {
                    // The frame is copied into its own byte array, so the thumbnail worker does
                    // not read the VizAR buffer.
                    byte[] bArr = new byte[byteBuffer.capacity()];
                    byteBuffer.rewind();
                    byteBuffer.get(bArr);
                    ((ThreadPoolExecutor) engineRef.host).submit(new CallbackDispatcher(engineRef, bArr, thumbnailSize, rotation));
                }
                // A second full copy goes to the picture processor, separate from the thumbnail
                // bytes.
                ByteBuffer allocate2 = ByteBuffer.allocate(byteBuffer.capacity());
                byteBuffer.rewind();
                allocate2.put(byteBuffer);
                commonEngine4.pictureProcessor.onFrameCaptured(allocate2, commonEngine4.previewSurface.surfaceSize, new GregorianCalendar().getTimeInMillis());
                commonEngine4.cameraRequests.complete(RequestType.TAKE_PREVIEW_PICTURE);
                AeAfManager aeAfManager = commonEngine4.aeAfManager;
                aeAfManager.getClass();
                Log.v("AeAfManagerImpl", "resetAeAfTriggerForTakingPicture");
                // A pending AE/AF reset enqueues CANCEL_AUTO_FOCUS once and is then cleared.
                if (aeAfManager.pendingReset) {
                    aeAfManager.engine.cameraRequests.enqueue(RequestType.CANCEL_AUTO_FOCUS);
                    aeAfManager.pendingReset = false;
                }
            }
        }
        arProcessorImpl.initLatch.countDown();
    }

    @Override // com.samsung.android.arscene.vizar.VizARProcessor.VizARProcessorListener
    public final void onPlaneAvailable() {
    }

    @Override // com.samsung.android.arscene.vizar.VizARProcessor.VizARProcessorListener
    public final void onResolveCompleted(int result) {
    }

    @Override // com.samsung.android.arscene.vizar.VizARProcessor.VizARProcessorListener
    public final void onUndoRedoProcessed(int message, String objectId, int value) {
        Log.d("ARProcessorImpl", "onUndoRedoProcessed, msg: " + message + ", value: " + value);
        ArProcessorImpl arProcessorImpl = this.impl;
        // Message 16 sets recordingActive and message 17 sets arcoreActive, each true for any
        // nonzero value; other messages are ignored.
        if (message == 16) {
            boolean z = true;
            if (value == 0) {
                z = false;
            }
            arProcessorImpl.recordingActive = z;
            arProcessorImpl.host.postToUiThread(new FacialStickerRunnable(arProcessorImpl, 3));
            return;
        }
        if (message == 17) {
            boolean z2 = true;
            if (value == 0) {
                z2 = false;
            }
            arProcessorImpl.arcoreActive = z2;
            arProcessorImpl.host.postToUiThread(new FacialStickerRunnable(arProcessorImpl, 3));
        }
    }
}
