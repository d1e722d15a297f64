/*
 * Copies the shared ARCore camera surface into a bitmap and runs VizAR picking on it, one copy per
 * task. The constructor starts a private handler thread, allocates the bitmap at the processor's
 * image size, and snapshots the frame's camera pose and view matrices. run issues the PixelCopy
 * request. The completion callback on that thread does the picking, publishes the result, notifies
 * the stop listeners and releases the bitmap, surface and thread, so a task cannot be reused
 * afterwards.
 */
package app.ar.engine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.PixelCopy;
import android.view.Surface;

import com.google.ar.core.Frame;
import com.google.ar.core.SharedCamera;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.arscene.metadata.MetaDataPicking;
import com.samsung.android.arscene.vizar.VizARProcessor;

import app.ar.drawing.ProcessListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PixelCopyTask implements Runnable, PixelCopy.OnPixelCopyFinishedListener {
    public final Bitmap bitmap;
    public ByteBuffer buffer;
    public final Handler handler;
    public HandlerThread handlerThread;
    public final float[] poseMatrix;
    public final Surface surface;
    public final ArProcessorImpl processor;
    public final float[] viewMatrix;

    public PixelCopyTask(ArProcessorImpl arProcessorImpl, Frame frame, SharedCamera sharedCamera) {
        this.processor = arProcessorImpl;
        // Both matrices come from the frame at construction, so picking uses the camera pose of
        // the requesting frame, not of the frame current when the copy finishes.
        this.poseMatrix = new float[16];
        this.viewMatrix = new float[16];
        this.handlerThread = new HandlerThread("PixelCopyThread");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        // PixelCopy scales the surface content to this bitmap's dimensions.
        this.bitmap = Bitmap.createBitmap(arProcessorImpl.imageSize.getWidth(), arProcessorImpl.imageSize.getHeight(), Bitmap.Config.ARGB_8888);
        this.surface = new Surface(sharedCamera.getSurfaceTexture());
        frame.getCamera().getPose().toMatrix(this.poseMatrix, 0);
        frame.getCamera().getViewMatrix(this.viewMatrix, 0);
    }

    @Override
    public final void run() {
        // The copy is asynchronous, and onPixelCopyFinished arrives on the handler thread created
        // in the constructor.
        PixelCopy.request(this.surface, this.bitmap, this, this.handler);
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // Only PixelCopy.SUCCESS leads to picking. Any other result only releases resources,
        // notifies no listener and leaves pickRequested unchanged.
        if (copyResult == 0) {
            synchronized (this) {
                Log.i("ARProcessorImpl", "onPixelCopyFinished : Success");
                Bitmap bitmap = this.bitmap;
                if (bitmap != null) {
                    int byteCount = bitmap.getByteCount();
                    ByteBuffer oldBuffer = this.buffer;
                    if (oldBuffer != null) {
                        ((Buffer) oldBuffer).clear();
                        this.buffer = null;
                    }
                    // The heap buffer holds the raw ARGB_8888 pixels, getByteCount bytes:
                    // 1920x1080x4 = 8,294,400, for example.
                    ByteBuffer pixels = this.buffer = ByteBuffer.allocate(byteCount);
                    this.bitmap.copyPixelsToBuffer(pixels);
                    ArProcessorImpl processor = this.processor;
                    // If the activity paused while the copy ran, everything is released and the
                    // method returns without picking, notifying listeners or touching
                    // pickRequested.
                    if (!((BelteTraActivity) processor.host.activity).resumed) {
                        ByteBuffer currentBuffer = this.buffer;
                        if (currentBuffer != null) {
                            ((Buffer) currentBuffer).clear();
                            this.buffer = null;
                        }
                        Bitmap currentBitmap = this.bitmap;
                        if (currentBitmap != null) {
                            currentBitmap.recycle();
                        }
                        Surface currentSurface = surface;
                        if (currentSurface != null) {
                            currentSurface.release();
                        }
                        HandlerThread thread = this.handlerThread;
                        if (thread != null) {
                            thread.quitSafely();
                            this.handlerThread = null;
                        }
                        return;
                    }
                    MetaDataPicking picking;
                    if (processor.vizProcessor != null) {
                        Log.d("ARProcessorImpl",
                                "picking image width: " + this.bitmap.getWidth() + ", height: " + this.bitmap.getHeight());
                        picking = this.processor.vizProcessor.getPicking(this.buffer, this.bitmap.getWidth(),
                                this.bitmap.getHeight(), 0, poseMatrix, viewMatrix);
                    } else {
                        picking = null;
                    }
                    VizARProcessor vizProcessor = this.processor.vizProcessor;
                    // Without a VizAR processor, picking is null and the status starts at 0, which
                    // the null branch below turns into 2.
                    int pickingStatus = vizProcessor != null ? vizProcessor.getPickingStatus() : 0;
                    ByteBuffer currentBuffer = this.buffer;
                    if (currentBuffer != null) {
                        ((Buffer) currentBuffer).clear();
                        this.buffer = null;
                    }
                    Bitmap currentBitmap = this.bitmap;
                    if (currentBitmap != null) {
                        currentBitmap.recycle();
                    }
                    // When no contour is found, pickRequested is set again so the next ARCore
                    // frame posts a fresh copy, and status 2 is reported.
                    if (picking == null) {
                        Log.i("ARProcessorImpl", "GetMeshFromImageTask: contour not found, re-enabling I2M flag");
                        this.processor.pickRequested = true;
                        pickingStatus = 2;
                    } else {
                        Log.i("ARProcessorImpl", "GetMeshFromImageTask: contour found");
                        ArProcessorImpl owner = this.processor;
                        owner.pickRequested = false;
                        // pendingPicking is published under pickingLock for readers on other
                        // threads.
                        synchronized (owner.pickingLock) {
                            this.processor.pendingPicking = picking;
                        }
                    }
                    // Listeners receive the status on this handler thread, not the GL thread. The
                    // copy-on-write list lets listeners be added or removed while it is iterated.
                    for (ProcessListener listener : (CopyOnWriteArrayList<ProcessListener>) this.processor.stopProcessListeners) {
                        listener.onPickingStatusChanged(pickingStatus);
                    }
                }
            }
        }
        // The success path falls through to here as well. By then the buffer is already null, and
        // the surface and thread are released for every copy result.
        ByteBuffer currentBuffer = this.buffer;
        if (currentBuffer != null) {
            ((Buffer) currentBuffer).clear();
            this.buffer = null;
        }
        Bitmap currentBitmap = this.bitmap;
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        Surface currentSurface = surface;
        if (currentSurface != null) {
            currentSurface.release();
        }
        HandlerThread thread = this.handlerThread;
        if (thread != null) {
            // quitSafely lets already queued messages finish, and clearing the field stops a later
            // call from quitting the thread again.
            thread.quitSafely();
            this.handlerThread = null;
        }
    }
}
