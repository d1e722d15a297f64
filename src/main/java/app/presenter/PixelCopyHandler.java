/*
 * Drives a repeating capture of the camera preview surface on the looper it is given. Message 1
 * copies the preview SurfaceView into a bitmap sized from the sub display's window bounds and the
 * surface's aspect ratio, then schedules itself again after 20 ms. The copy result comes back on
 * this same handler and goes to PixelCopyFinishedListener. The loop stops when message 1 is
 * removed or the presenter is no longer reachable.
 */
package app.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.WindowMetrics;

import app.ar.engine.CommonEngine;
import app.camera.util.SystemUtil;

import java.lang.ref.WeakReference;

public final class PixelCopyHandler extends Handler {
    private static final int PIXEL_COPY_DELAY_MS = 20;

    /**
     * Held weakly so the self-rescheduling loop does not keep the presenter alive; once it is
     * cleared, handleMessage returns without rescheduling.
     */
    public final WeakReference presenterRef;
    public Point previewSize;

    public PixelCopyHandler(SubScreenForFoldPresenter presenter, Looper looper) {
        super(looper);

        presenterRef = new WeakReference(presenter);
        Display display = SystemUtil.getBuiltInSubDisplay(presenter.context);
        Context windowContext = presenter.context.createWindowContext(display, WindowManager.LayoutParams.TYPE_APPLICATION, null);
        WindowManager windowManager = (WindowManager) windowContext.getSystemService(Context.WINDOW_SERVICE);
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();

        // Sub display window size, measured once at construction; later changes to that display
        // are not picked up.
        previewSize = new Point();
        previewSize.x = windowMetrics.getBounds().width();
        previewSize.y = windowMetrics.getBounds().height();
    }

    @Override
    public final void handleMessage(Message message) {
        SubScreenForFoldPresenter presenter = (SubScreenForFoldPresenter) presenterRef.get();
        if (presenterRef.get() == null) {
            return;
        }
        // 1: copy the preview surface and schedule the next copy
        if (message.what == 1) {
            SurfaceView surfaceView = ((CommonEngine) presenter.engine).previewSurface.surfaceView;
            if (null != surfaceView) {
                int surfaceWidth = surfaceView.getWidth();
                int surfaceHeight = surfaceView.getHeight();
                if (((CommonEngine) presenter.engine).previewSurface.surfaceCreated && surfaceWidth > 0 && surfaceHeight > 0) {
                    // Example: a 1080x1920 surface gives a ratio of about 1.78. With a 1080x2400
                    // sub display, the short side is 1080 and preferredHeight is 1920, so the
                    // bitmap is 540x960, half size in each direction.
                    double ratio = (double) Math.max(surfaceWidth, surfaceHeight) / Math.min(surfaceWidth, surfaceHeight);
                    int shortSide = previewSize.x >= previewSize.y ? previewSize.y : previewSize.x;
                    int preferredHeight = (int) (shortSide * ratio);
                    Bitmap bitmap = Bitmap.createBitmap(shortSide / 2, preferredHeight / 2, Bitmap.Config.ARGB_8888);
                    try {
                        // Passing this handler makes the finished callback run on the copy thread
                        // rather than the UI thread.
                        PixelCopy.request(surfaceView, bitmap, new PixelCopyFinishedListener(presenter, bitmap), this);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            // This is rescheduled even when the surface is missing, not yet created or zero-sized,
            // so copying resumes by itself once the preview is ready.
            sendEmptyMessageDelayed(1, PIXEL_COPY_DELAY_MS);
        }
    }
}
