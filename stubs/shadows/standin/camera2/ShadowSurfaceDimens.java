package standin.camera2;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * The buffer queue's part of the camera framework's surface checks (SurfaceUtils.getSurfaceSize): a surface made
 * from a SurfaceTexture has the texture's default buffer size, as on a device ({@link Texture} keeps it; Robolectric
 * keeps none, so every surface measured 0x0). Other surfaces still measure 0x0.
 */
@Implements(className = "android.hardware.camera2.utils.SurfaceUtils", isInAndroidSdk = false)
public class ShadowSurfaceDimens {
    @Implementation
    protected static int nativeDetectSurfaceDimens(Surface surface, int[] dimens) {
        // In native graphics mode the surface is Robolectric's native one, which keeps no texture.
        Object shadow = Shadow.extract(surface);
        SurfaceTexture texture = shadow instanceof ShadowSurface ? ((ShadowSurface) shadow).getSurfaceTexture() : null;
        if (texture != null) {
            Texture size = Shadow.extract(texture);
            dimens[0] = size.width;
            dimens[1] = size.height;
        }
        return 0;
    }

    /** A SurfaceTexture's default buffer size. */
    @Implements(SurfaceTexture.class)
    public static class Texture extends ShadowSurfaceTexture {
        private volatile int width;
        private volatile int height;

        @Implementation
        protected void nativeSetDefaultBufferSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
