package standin.display;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The window system's part of a SurfaceView's holder: a new fixed size given to the surface comes back as
 * surfaceChanged at that size on the main thread, as a device does at the next traversal (Robolectric's holder
 * ignores setFixedSize). A VideoView is a SurfaceView: it gets the same holder ({@link Video}) and plays through the
 * framework's own VideoView on Robolectric's MediaPlayer.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewHolder extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public void setFixedSize(int width, int height) {
            new Handler(Looper.getMainLooper()).post(() -> emitSurfaceChanged(getRequestedFormat(), width, height));
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** A VideoView's holder (Robolectric's own VideoView shadow does not extend this one). */
    @Implements(VideoView.class)
    public static class Video extends ShadowSurfaceViewHolder {
    }
}
