package standin.camera2;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The buffer queue's part of the camera framework's surface checks (SurfaceUtils.getSurfaceSize): a surface made
 * from a SurfaceTexture has the texture's default buffer size, as on a device ({@link Texture} keeps it; Robolectric
 * keeps none, so every surface measured 0x0). Other surfaces still measure 0x0.
 */
@Implements(className = "android.hardware.camera2.utils.SurfaceUtils", isInAndroidSdk = false)
public class ShadowSurfaceDimens {
    @Implementation
    protected static int nativeDetectSurfaceDimens(Surface surface, int[] dimens) {
        Object shadow = Shadow.extract(surface);
        SurfaceTexture texture = shadow instanceof ShadowSurface ? ((ShadowSurface) shadow).getSurfaceTexture()
                : shadow instanceof OfTexture ? ((OfTexture) shadow).texture : null;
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

    /**
     * Native graphics mode's surface, which also keeps the SurfaceTexture it was made from, as Robolectric's legacy
     * surface does (its picker keeps that legacy surface in the legacy mode).
     */
    @Implements(value = Surface.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true, shadowPicker = OfTexture.Picker.class)
    public static class OfTexture extends ShadowNativeSurface {
        @RealObject private Surface real;
        private SurfaceTexture texture;

        @Implementation
        protected void __constructor__(SurfaceTexture texture) {
            this.texture = texture;
            Shadow.invokeConstructor(Surface.class, real, ClassParameter.from(SurfaceTexture.class, texture));
        }

        /** The legacy or the native surface, by the graphics mode. */
        public static class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                super(ShadowSurface.class, OfTexture.class);
            }
        }
    }
}
