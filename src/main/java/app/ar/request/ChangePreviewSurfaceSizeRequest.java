/*
 * Resizes the preview surface for one display index while the session is CONNECTING. execute takes
 * the preview rect for the index from the activity's layout manager and asks the engine for a
 * matching preview size. When the layout manager says no change is needed, execute finishes inline
 * through endSurfaceSizeChange and ends the trace. Otherwise it posts UI task 16. A paused
 * activity or an interruption leaves the session SHUTDOWN.
 */
package app.ar.request;

import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.sec.android.app.TraceWrapper;

import app.ar.drawing.DrawingHost;
import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;

public final class ChangePreviewSurfaceSizeRequest extends ArRequest2 implements BlockingRequest {
    /**
     * Taken from the engine at construction; execute casts it to BelteTraActivity.
     */
    public final DrawingHost activity;
    /**
     * Selects which preview rect the layout manager returns.
     */
    public final int displayIndex;

    @Override // app.ar.request.ArRequest2
    public final boolean isAllowedInCaptureState(final RecordingState captureState) {
        return captureState == RecordingState.IDLE || captureState == RecordingState.SWITCHING_RECORD_FACING;
    }

    @Override // app.ar.request.ArRequest2
    public final boolean isAllowedInState(final SessionState engineState) {
        return engineState == SessionState.CONNECTING;
    }

    @Override // app.ar.request.ArRequest2
    public final void onInterrupted() {
        this.resultState = SessionState.SHUTDOWN;
    }

    public ChangePreviewSurfaceSizeRequest(final app.ar.engine.MakerHolder makerHolder, final ExtendedTextStyleListener engine, final RequestType requestType, final int displayIndex) {
        super(makerHolder, requestType, engine);
        this.displayIndex = displayIndex;
        this.activity = ((CommonEngine) engine).activity;
    }

    @Override // app.ar.request.ArRequest2
    public final void execute() {
        final DrawingHost activity = this.activity;
        // Without a resumed activity there is no surface to resize, so the request is cancelled
        // with a SHUTDOWN result.
        if (!((BelteTraActivity) activity).resumed) {
            Log.e("ArRequest", "ChangePreviewSurfaceSizeRequest : Camera is not running, return.");
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        }
        // The async trace uses cookie 0; the early-return path below ends it with the same cookie.
        TraceWrapper.asyncTraceBegin("ChangePreviewSurfaceSizeRequest", 0);
        Log.i("ARDoodle", "Surface - ChangePreviewSurfaceSize : Start[" + System.currentTimeMillis() + "]");
        final Rect previewRect = ((BelteTraActivity) activity).previewLayoutManager.getPreviewRect(this.displayIndex);
        final ExtendedTextStyleListener engine = this.target;
        final Size previewSize = ((CommonEngine) engine).computePreviewSize(previewRect);
        // Both the rect and the computed size go to the layout manager, which decides whether the
        // surface must change.
        if (!((BelteTraActivity) activity).previewLayoutManager.isSurfaceChangeRequired(previewRect, previewSize)) {
            Log.v("ArRequest", "Changing surface size is not required. Return.");
            ((CommonEngine) engine).endSurfaceSizeChange();
            Log.i("ARDoodle", "Surface - ChangePreviewSurfaceSize : End[" + System.currentTimeMillis() + "]");
            TraceWrapper.asyncTraceEnd("ChangePreviewSurfaceSizeRequest", 0);
            return;
        }
        ((CommonEngine) engine).postToUiThread(new UiThreadTask(16, this));
    }
}
