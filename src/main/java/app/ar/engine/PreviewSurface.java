/*
 * Finds the camera_preview SurfaceView in the host activity and registers a PreviewSurfaceCallback
 * bound to this object. That callback and the engine share the public size and state fields.
 * setPreviewSize records the requested size and fixes the surface buffer to it.
 */
package app.ar.engine;

import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.sdk.SemCompat;

import app.ar.drawing.DrawingHost;

/**
 * Wraps the camera_preview SurfaceView of the host. The host must be an BelteTraActivity, or the
 * casts throw.
 */
public final class PreviewSurface {
    public final DrawingHost activity;
    public final CommonEngine presenter;
    public final SurfaceView surfaceView;
    public Size surfaceSize = new Size(0, 0);
    public boolean sizeApplied = false;
    /**
     * True between surfaceCreated and surfaceDestroyed; WAIT_PREVIEW_SURFACE waits only while it
     * is false.
     */
    public boolean surfaceCreated = false;

    public PreviewSurface(CommonEngine presenter) {
        PreviewSurfaceCallback callback = new PreviewSurfaceCallback(this);
        this.presenter = presenter;
        this.activity = presenter.activity;
        this.surfaceView = (SurfaceView) ((BelteTraActivity) this.activity).findViewById(R.id.camera_preview);
        SurfaceHolder holder = this.surfaceView.getHolder();
        // With no holder, the callback is never registered, so surfaceCreated stays false.
        if (holder != null) {
            holder.addCallback(callback);
        }
    }

    /**
     * Replaces surfaceSize and sets a fixed buffer size of width x height on the holder.
     */
    public final void setPreviewSize(int width, int height) {
        this.surfaceSize = new Size(width, height);
        SurfaceView surfaceView = this.surfaceView;
        surfaceView.getHolder().setFixedSize(width, height);
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. Only in landscape is
        // SemCompat.resetRenderNodePosition called on the view.
        if (((BelteTraActivity) (this.activity)).getApplicationContext().getResources().getConfiguration().orientation == 2) {
            SemCompat.resetRenderNodePosition(surfaceView);
        }

    }
}
