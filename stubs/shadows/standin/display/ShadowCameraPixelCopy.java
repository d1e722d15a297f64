package standin.display;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPixelCopy;

/**
 * Stands in for the copy of a surface that no view shows (the shared camera's, which the AR
 * session fills): the copy is the camera's picture, mid-grey, with the objects a test has put in
 * front of the camera ({@link #putObject}, dark, in picture pixels; each test starts with none).
 * Copies of views and windows stay Robolectric's.
 */
@Implements(PixelCopy.class)
public class ShadowCameraPixelCopy extends ShadowPixelCopy {
    private static final List<Rect> OBJECTS = new ArrayList<>();
    private static Object application;

    public static synchronized void putObject(Rect rect) {
        objects().add(new Rect(rect));
    }

    /** The objects in front of the camera in this test (each test, that is each new application, starts with none). */
    private static synchronized List<Rect> objects() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            OBJECTS.clear();
        }
        return OBJECTS;
    }

    @Implementation
    protected static void request(Surface source, Rect srcRect, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener,
            Handler handler) {
        try {
            ShadowPixelCopy.request(source, srcRect, dest, listener, handler);
            return;
        } catch (IllegalArgumentException noViewShowsIt) {
            // the camera's surface
        }
        dest.eraseColor(0xFF808080);
        synchronized (ShadowCameraPixelCopy.class) {
            for (Rect object : objects()) {
                for (int y = Math.max(0, object.top); y < Math.min(dest.getHeight(), object.bottom); y++) {
                    for (int x = Math.max(0, object.left); x < Math.min(dest.getWidth(), object.right); x++) {
                        dest.setPixel(x, y, 0xFF202020);
                    }
                }
            }
        }
        handler.post(() -> listener.onPixelCopyFinished(PixelCopy.SUCCESS));
    }
}
