/*
 * Works out when a JPEG was taken, in milliseconds since the epoch, from its EXIF tags, and maps
 * JPEG rotation degrees to EXIF orientation values. parseOptionalDateTaken reads the original date
 * and time through parseDateTime. If no offset tag is present, it uses the GPS time from
 * getGpsDateTime to infer the zone. Both parsers share static SimpleDateFormat instances set to
 * UTC, which are not thread-safe, so each parse holds that formatter's lock.
 */
package com.samsung.android.camera.core2.util;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ExifUtils {
    public static final long SECOND_IN_MILLIS = 1000;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;

    private static final CLog.Tag TAG = new CLog.Tag("ExifUtils");
    /**
     * Matches only text containing a digit from 1 to 9, so all-zero placeholders such as
     * "0000:00:00 00:00:00" count as absent.
     */
    private static final Pattern nonZeroTimePattern = Pattern.compile(".*[1-9].*");
    private static final SimpleDateFormat formatter;
    private static final SimpleDateFormat formatterTz;

    static {
        formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        formatterTz = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss XXX");
        formatterTz.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static long getDateTimeOriginal(ExifInterface exif) {
        return parseDateTime(
                /* dateTime */ exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL),
                /* sub seconds */ exif.getAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL),
                /* offset */ exif.getAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL));
    }

    private static long getGpsDateTime(ExifInterface exif) {
        String date = exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
        String time = exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
        {
            // Rejects only when both parts are zero-filled; one non-zero part is enough to attempt
            // the parse.
            if (date == null || time == null
                    || (!nonZeroTimePattern.matcher(date).matches()
                    && !nonZeroTimePattern.matcher(time).matches())) {
                return -1;
            }
            String dateTimeString = date + ' ' + time;
            ParsePosition pos = new ParsePosition(0);
            try {
                Date dateTime;
                synchronized (formatter) {
                    dateTime = formatter.parse(dateTimeString, pos);
                }
                if (dateTime == null) return -1;
                return dateTime.getTime();
            } catch (IllegalArgumentException ex) {
                return -1;
            }
        }
    }

    /**
     * Only exact 0, 90, 180 and 270 map to orientation constants. Other values such as 360 or -90
     * are logged and give ORIENTATION_UNDEFINED, and null gives null.
     */
    public static Integer getOrientationTag(Integer jpegOrientation) {
        Integer orientationTag = ExifInterface.ORIENTATION_UNDEFINED;
        if (jpegOrientation == null) {
            CLog.e(TAG, "jpegOrientation is null");
            return null;
        }
        switch (jpegOrientation) {
            case 0:
                orientationTag = ExifInterface.ORIENTATION_NORMAL;
                break;
            case 90:
                orientationTag = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientationTag = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientationTag = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                CLog.e(TAG, "jpegOrientation is invalid: " + jpegOrientation);
                break;
        }
        return orientationTag;
    }

    /**
     * Returns -1 when the text is missing, all zeros or unparseable. Without an offset the time is
     * read as UTC. With an offset such as "+09:00" the text is reparsed with the zone, replacing
     * the first result. Sub-seconds are added last.
     */
    private static long parseDateTime(String dateTimeString, String subSeconds, String offsetString) {
        if (dateTimeString == null || !nonZeroTimePattern.matcher(dateTimeString).matches()) {
            return -1;
        }
        ParsePosition pos = new ParsePosition(0);
        try {
            Date datetime;
            synchronized (formatter) {
                datetime = formatter.parse(dateTimeString, pos);
            }
            if (offsetString != null) {
                dateTimeString = dateTimeString + ' ' + offsetString;
                pos = new ParsePosition(0);
                synchronized (formatterTz) {
                    datetime = formatterTz.parse(dateTimeString, pos);
                }
            }
            if (datetime == null) return -1;
            long msecs = datetime.getTime();
            if (subSeconds != null) {
                msecs += parseSubSeconds(subSeconds);
            }
            return msecs;
        } catch (IllegalArgumentException ex) {
            return -1;
        }
    }

    public static long parseOptionalDateTaken(File jpegFile) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(jpegFile);
        } catch (IOException ex) {
            CLog.e(TAG, "parseOptionalDateTaken is failed : " + ex);
            return 0;
        }
        long dateTimeOriginal = getDateTimeOriginal(exif);
        // With an explicit offset the original time is already absolute and is returned as is,
        // including -1 when the time itself could not be parsed.
        if (exif.hasAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL)) {
            return dateTimeOriginal;
        }

        long gpsTimestamp = getGpsDateTime(exif);
        if (gpsTimestamp > 0) {
            // The original local time was read as if it were UTC, so its gap to the UTC GPS time
            // is the zone offset. Example: local 10:00:00 against GPS 01:00:07 gives a delta of
            // -8:59:53, rounded to -9:00, so 01:00:00 UTC is returned.
            long delta = gpsTimestamp - dateTimeOriginal;
            // Check if delta is within 24 hours
            if (Math.abs(delta) < 24 * HOUR_IN_MILLIS) {
                // Round delta to a multiple of 15 minutes
                return Math.round(delta / (float) (15 * MINUTE_IN_MILLIS)) * (15 * MINUTE_IN_MILLIS)
                        + dateTimeOriginal;
            }
        }
        // Reached when there is no usable GPS time or the gap is 24 hours or more, which includes
        // an original time of -1.
        return 0;
    }

    /**
     * Turns EXIF sub-second digits into milliseconds. At most three leading digits are used and
     * shorter text is scaled up, so "5" gives 500, "12" gives 120 and "1234" gives 123;
     * non-numeric text gives 0.
     */
    public static long parseSubSeconds(String subSec) {
        try {
            long sub = Long.parseLong(subSec.substring(0, Math.min(subSec.length(), 3)));
            for (int i = subSec.length(); i < 3; i++) sub *= 10;
            return sub;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
