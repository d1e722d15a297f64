package standin.display;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the window system's side of a SurfaceView as Robolectric's does, and also answers
 * a fixed size the app sets: once the surface exists, surfaceChanged follows at that size (as on a
 * device); before that, the surface is reported at that size when it comes.
 */
@Implements(SurfaceView.class)
public class ShadowSizedSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    private static final class Holder extends FakeSurfaceHolder {
        private boolean created;
        private int fixedWidth = -1;
        private int fixedHeight = -1;

        @Override
        public void setFixedSize(int width, int height) {
            fixedWidth = width;
            fixedHeight = height;
            if (created) {
                Handler.createAsync(Looper.getMainLooper()).post(() -> emitSurfaceChanged(getRequestedFormat(), width, height));
            }
        }

        @Override
        public void emitSurfaceChanged(int format, int width, int height) {
            created = true;
            super.emitSurfaceChanged(format, fixedWidth < 0 ? width : fixedWidth, fixedWidth < 0 ? height : fixedHeight);
        }
    }
}
