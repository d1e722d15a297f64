package format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * EXIF value formats for the saved preview picture.
 */
public final class FormatUtils {
    private FormatUtils() {
    }

    /** Clockwise rotation in degrees to the EXIF orientation code: 90 gives 6, 180 gives 3, 270 gives 8, else 1. */
    public static int exifOrientation(int rotation) {
        switch (rotation) {
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
            default:
                return 1;
        }
    }

    /** EXIF date and time, e.g. "2024:05:01 13:45:09". */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * Degrees, minutes and seconds as EXIF rationals, the sign dropped (the reference tag holds it):
     * 37.5 gives "37/1,30/1,0/1000".
     */
    public static String formatGpsCoordinate(double coordinate) {
        double value = Math.abs(coordinate);
        int degrees = (int) value;
        value = (value - degrees) * 60.0d;
        int minutes = (int) value;
        int milliSeconds = (int) Math.round((value - minutes) * 60000.0d);
        return degrees + "/1," + minutes + "/1," + milliSeconds + "/1000";
    }
}
