package standin.window;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the window system's side of a SurfaceView: as on a device, a fixed size the app
 * asks for (SurfaceHolder.setFixedSize) resizes the shown surface, which reports it through
 * surfaceChanged (Robolectric's own holder ignores the request).
 */
@Implements(SurfaceView.class)
public class ShadowSizedSurfaceView extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public void setFixedSize(int width, int height) {
            if (realView.isShown()) {
                emitSurfaceChanged(getRequestedFormat(), width, height);
            }
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
