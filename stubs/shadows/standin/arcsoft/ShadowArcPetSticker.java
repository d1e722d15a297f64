/*
 * Pet sticker calls land on a Tracker kept per shadow instance and ignore the handle, the image
 * and the mode. native_Process takes its pets from Faces, not from the picture, and numbers them
 * 1, 2 and so on in list order. native_SetProcessInfo drops the single-multi switch and the
 * orientation, and the version is a fixed string.
 */
package standin.arcsoft;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the ArcSoft pet sticker engine (libarc_petsticker_jni): its detector finds the
 * pets a test put in {@link Faces} and no others; pens are created only on those pets, and the
 * pens of tracked pets are visible. With no pet, nothing is hit.
 */
@Implements(className = "com.arcsoft.libpetsticker.jni.ArcPetSticker", isInAndroidSdk = false)
public class ShadowArcPetSticker {
    private static final String PARAMS = "com.arcsoft.libpetsticker.parameters.";
    private static final String COMMON = "com.arcsoft.libarccommon.parameters.";

    @RealObject
    private Object real;
    private final Tracker tracker = new Tracker("PET");

    @Implementation
    protected String native_GetVersion() {
        return "stand-in";
    }

    @Implementation
    protected int native_CreateEngine() {
        ReflectionHelpers.setField(real, "m_ArcEng", ShadowArcFacialSticker.HANDLES.getAndIncrement());
        return 0;
    }

    @Implementation
    protected int native_SetProcessInfo(long handle, int width, int height, @ClassName(COMMON + "MRECT") Object detected,
            boolean singleMultiSwitch, int orientation) {
        tracker.setProcessInfo(width, height, detected);
        return 0;
    }

    @Implementation
    protected int native_Process(long handle, @ClassName(COMMON + "ASVLOFFSCREEN") Object image, int mode) {
        List<Rect> pets = Faces.pets();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < pets.size(); i++) {
            ids.add(String.valueOf(i + 1));
        }
        tracker.track(pets, ids);
        return 0;
    }

    @Implementation
    protected boolean native_IsPointInFaceRect(long handle, @ClassName(COMMON + "MPOINTF") Object point) {
        return tracker.find(point) >= 0;
    }

    @Implementation
    protected String native_CreatePenAction(long handle, @ClassName(COMMON + "MPOINTF") Object point) {
        return tracker.createPen(point);
    }

    @Implementation
    protected int native_GetVisiblePen(long handle, @ClassName(PARAMS + "CurPenActionInfo") Object info) {
        return tracker.fillVisiblePens(info);
    }

    @Implementation
    protected int native_GetAllPetDrawableRect(long handle, @ClassName(PARAMS + "PetDrawableRectInfo") Object info) {
        return tracker.fillRects(info);
    }

    @Implementation
    protected int native_RemovePen(long handle, String pen) {
        return tracker.remove(pen);
    }

    @Implementation
    protected int native_RestorePen(long handle, String pen) {
        return tracker.restore(pen);
    }

    @Implementation
    protected int native_ClearAllPen(long handle) {
        return tracker.clear();
    }

    @Implementation
    protected int native_TouchBegin(long handle, String pen, @ClassName(COMMON + "MPOINTF") Object point, float[] result) {
        return tracker.touch(pen, point, result);
    }

    @Implementation
    protected int native_TouchMove(long handle, String pen, @ClassName(COMMON + "MPOINTF") Object point, float[] result) {
        return tracker.touch(pen, point, result);
    }

    @Implementation
    protected int native_TouchEnd(long handle, String pen, @ClassName(COMMON + "MPOINTF") Object point, float[] result) {
        return tracker.touch(pen, point, result);
    }
}
