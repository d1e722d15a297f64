package standin.arcsoft;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the ArcSoft face outline engine v1 (libface_outline_jni_v1): it finds the faces
 * a test put in {@link Faces} and no others (see {@link Outlines}).
 */
@Implements(className = "com.arcsoft.libfaceoutline.FaceOutlineEngine_v1", isInAndroidSdk = false)
public class ShadowFaceOutlineEngineV1 {
    @RealObject
    private Object real;

    @Implementation
    protected int nativeInit(int maxFaces, int orientation, int filterMode, int pMode) {
        ReflectionHelpers.setField(real, "m_FaceOutlineEng", ShadowArcFacialSticker.HANDLES.getAndIncrement());
        return 0;
    }

    @Implementation
    protected int nativeProcess(long engine, @ClassName(Outlines.LANDMARK) Object image, int rotation,
            @ClassName(Outlines.INFO) Object info) {
        return Outlines.fill(info);
    }
}
