package device;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Form factor of the device: tablet, wide screen, display rotation and the side a drawer opens on.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Long side at least twice the short side. */
    public static boolean isWideScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide >= shortSide * 2;
    }

    /** Surface.ROTATION_* of the display. */
    public static int getRotation(Context context) {
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        return windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
    }

    /** The side a drawer attaches to follows the display rotation (3: turned to 270 degrees). */
    public static int getDrawerSide(Context context) {
        return getRotation(context);
    }
}
