package util;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether a control stands over the camera preview (taken as a bright background, so the
 * control gets its light-background look) or over the dark area around it.
 */
public final class LuminanceUtils {

    private LuminanceUtils() {
    }

    public static boolean isBrightBackground(View view, Rect previewRect) {
        if (previewRect == null || previewRect.isEmpty() || view.getWidth() == 0) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect viewRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return Rect.intersects(viewRect, previewRect);
    }

    public static boolean isBrightBehind(View view, Rect previewRect) {
        return isBrightBackground(view, previewRect);
    }

    public static boolean isLight(View view, Rect previewRect) {
        return isBrightBackground(view, previewRect);
    }
}
