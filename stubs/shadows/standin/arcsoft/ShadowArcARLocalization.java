package standin.arcsoft;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the ArcSoft AR localization engine (libarc_arlocalization_jni): the engine is
 * created (non-zero handle) and reports "not ready" (0) for every frame.
 */
@Implements(className = "com.arcsoft.libarlocalization.jni.ArcARLocalization", isInAndroidSdk = false)
public class ShadowArcARLocalization {
    @RealObject
    private Object real;

    @Implementation
    protected int native_CreateEngine() {
        ReflectionHelpers.setField(real, "m_ArcEng", ShadowArcFacialSticker.HANDLES.getAndIncrement());
        return 0;
    }
}
