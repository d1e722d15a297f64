/*
 * Connects the preview SurfaceView's lifecycle to the AR presenter's request queue. Creating the
 * surface sets the manager's surfaceCreated flag and completes any WAIT_PREVIEW_SURFACE request. A
 * size change that matches the expected surfaceSize ends a pending size change. Destroying the
 * surface clears the flag and, depending on the engine state, either queues STOP_PREVIEW or
 * interrupts a running CONNECT_MAKER request under the queue's lock.
 */
package app.ar.engine;

import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.View;

import app.ar.request.RequestQueue;
import app.ar.request.RequestType;
import app.ar.queue.ActionQueue;

import com.sec.android.app.TraceWrapper;

import java.util.concurrent.locks.ReentrantLock;

public final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    public final PreviewSurface previewManager;

    public PreviewSurfaceCallback(PreviewSurface previewSurface) {
        this.previewManager = previewSurface;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The CreateSurface trace ends only on a report whose height exceeds its width. Reports
        // with width at least equal to height leave that trace open.
        if (height > width) {
            TraceWrapper.asyncTraceEnd("CreateSurface", 0);
            Log.i("ARDoodle", "Surface - CreateSurface : End[" + System.currentTimeMillis() + "]");
        }
        Log.d("ARPreviewSurfaceManagerImpl", "surfaceChanged : width=" + width + " height=" + height);
        // The view is made visible on every size report, matching or not.
        this.previewManager.surfaceView.setVisibility(View.VISIBLE);
        // A pending CHANGE_PREVIEW_SURFACE_SIZE waits for the surface to take its new size; a report
        // at another size (the surface shown before that size was applied) leaves it waiting.
        if (this.previewManager.surfaceSize.equals(new Size(width, height))) {
            this.previewManager.presenter.endSurfaceSizeChange();
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d("ARPreviewSurfaceManagerImpl", "surfaceCreated");
        PreviewSurface previewSurface = this.previewManager;
        // The flag is set before a waiting WAIT_PREVIEW_SURFACE is completed, so a wait that has
        // not started yet sees a valid surface and does not block.
        previewSurface.surfaceCreated = true;
        previewSurface.presenter.cameraRequests.complete(RequestType.WAIT_PREVIEW_SURFACE);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("ARPreviewSurfaceManagerImpl", "surfaceDestroyed");
        PreviewSurface previewSurface = this.previewManager;
        previewSurface.surfaceCreated = false;
        // Only two engine-state ordinals act here. Ordinal 3 interrupts CONNECT_MAKER in place,
        // ordinal 6 queues STOP_PREVIEW, and any other state just leaves the flag cleared.
        int ordinal = previewSurface.presenter.engineState.ordinal();
        if (ordinal != 3) {
            if (ordinal != 6) {
                return;
            }
            previewSurface.presenter.cameraRequests.enqueue(RequestType.STOP_PREVIEW);
            return;
        }
        ActionQueue actionQueue = previewSurface.presenter.cameraRequests;
        Log.d("ArRequestQueue", "interruptRequest : CONNECT_MAKER");
        RequestQueue requestQueue = actionQueue.queue;
        // With no running queue there is nothing to interrupt, so only a warning is logged.
        if (requestQueue == null) {
            Log.w("ArRequestQueue", "interruptRequest : Queue is not running.");
            return;
        }
        ReentrantLock reentrantLock = requestQueue.lock;
        reentrantLock.lock();
        try {
            // Both the check and the update happen under the queue's lock, so the current request
            // cannot change in between. A different current request is left alone.
            if (RequestType.CONNECT_MAKER.code == requestQueue.currentRequest) {
                if (requestQueue.interruptible) {
                    requestQueue.ready = true;
                    // An interruptible wait is marked ready and woken at once. The interrupted
                    // flag is set either way so the running request can see it.
                    requestQueue.condition.signalAll();
                }
                requestQueue.interrupted = true;
            }
        } finally {
            reentrantLock.unlock();
        }
    }
}
