package app.ar.engine;

import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

import app.ar.drawing.DrawingHost;

/**
 * Wraps the camera_preview SurfaceView of the host. The host must be an BelteTraActivity, or the
 * casts throw.
 */
public final class PreviewSurface {
    public final DrawingHost activity;
    public final CommonEngine presenter;
    public final SurfaceView preview;
    public Size surfaceSize = new Size(0, 0);
    public boolean sizeApplied = false;

    public PreviewSurface(CommonEngine presenter) {
        PreviewSurfaceCallback callback = new PreviewSurfaceCallback(this);
        this.presenter = presenter;
        this.activity = presenter.activity;
        this.preview = (SurfaceView) ((BelteTraActivity) this.activity).findViewById(R.id.camera_preview);
        SurfaceHolder holder = this.preview.getHolder();
        // With a null holder, the callback is never registered and no surface lifecycle events
        // arrive.
        if (holder != null) {
            holder.addCallback(callback);
        }
    }

    public final void setPreviewSize(int width, int height) {
        this.surfaceSize = new Size(width, height);
        SurfaceView surfaceView = this.preview;
        surfaceView.getHolder().setFixedSize(width, height);
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. The render node position is reset
        // only in landscape.
        if (((BelteTraActivity) (this.activity)).getApplicationContext().getResources().getConfiguration().orientation == 2) {
            surfaceView.semResetRenderNodePosition();
        }

    }
}
