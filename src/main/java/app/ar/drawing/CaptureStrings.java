/*
 * Static helpers that turn 1-based integer codes into constant names, plus a few small string,
 * map, list, logging and cast helpers. The lookups come in two styles: the ...ToString methods
 * return the text "null" for an unknown code, while sourceName, isUpperLevel, httpMethodName,
 * countryCode, checkedValue and the ...Name methods throw a NullPointerException through throw
 * null. fileTypeValueOf goes the other way, from a name to its code, and countryValues lists every
 * code that countryCode accepts.
 */
package app.ar.drawing;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;


import com.samsung.android.camera.core2.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;


/**
 * Declared abstract and holds only static members, so it serves as a namespace and cannot be
 * instantiated directly.
 */
public abstract class CaptureStrings {
    /**
     * Accepts codes 1 to 3; any other code, including 0 and negative values, falls through to the
     * fallback text.
     */
    public static String runReasonToString(int i) {
        if (i == 1) {
            return "INITIALIZE";
        }
        if (i == 2) {
            return "SWITCH_TO_SOURCE_SERVICE";
        }
        if (i == 3) {
            return "DECODE_DATA";
        }
        // This is the four-letter string "null", not a null reference, so the result can be logged
        // without a check, but an unknown code cannot be told apart by nullness.
        return "null";
    }

    /**
     * Stage codes run from 1 to 6, INITIALIZE through FINISHED; for example 4 gives "SOURCE" and 7
     * gives "null".
     */
    public static String stageToString(int i) {
        if (i == 1) {
            return "INITIALIZE";
        }
        if (i == 2) {
            return "RESOURCE_CACHE";
        }
        if (i == 3) {
            return "DATA_CACHE";
        }
        if (i == 4) {
            return "SOURCE";
        }
        if (i == 5) {
            return "ENCODE";
        }
        if (i == 6) {
            return "FINISHED";
        }
        return "null";
    }

    /**
     * Same mapping as fileTypeName, but an unknown code yields "null" instead of throwing.
     */
    public static String fileTypeToString(int i) {
        if (i == 1) {
            return "IMAGE";
        }
        if (i == 2) {
            return "VIDEO";
        }
        return "null";
    }

    /**
     * Accepts codes 1 to 8, and 1 is the named value "UNKNOWN"; 0 and 9 both get the "null"
     * fallback.
     */
    public static String constraintTypeToString(int i) {
        if (i == 1) {
            return "UNKNOWN";
        }
        if (i == 2) {
            return "HORIZONTAL_DIMENSION";
        }
        if (i == 3) {
            return "VERTICAL_DIMENSION";
        }
        if (i == 4) {
            return "LEFT";
        }
        if (i == 5) {
            return "RIGHT";
        }
        if (i == 6) {
            return "TOP";
        }
        if (i == 7) {
            return "BOTTOM";
        }
        if (i == 8) {
            return "BASELINE";
        }
        return "null";
    }

    /**
     * Accepts codes 1 to 10 in token order; 9 gives "NULL" in capitals, which is different from
     * the lowercase "null" returned for an unknown code.
     */
    public static String jsonTokenToString(int i) {
        if (i == 1) {
            return "BEGIN_ARRAY";
        }
        if (i == 2) {
            return "END_ARRAY";
        }
        if (i == 3) {
            return "BEGIN_OBJECT";
        }
        if (i == 4) {
            return "END_OBJECT";
        }
        if (i == 5) {
            return "NAME";
        }
        if (i == 6) {
            return "STRING";
        }
        if (i == 7) {
            return "NUMBER";
        }
        if (i == 8) {
            return "BOOLEAN";
        }
        if (i == 9) {
            return "NULL";
        }
        if (i == 10) {
            return "END_DOCUMENT";
        }
        return "null";
    }

    /**
     * Accepts codes 1 to 5; for example 3 gives "SUBTRACT".
     */
    public static String mergeModeToString(int i) {
        if (i == 1) {
            return "MERGE";
        }
        if (i == 2) {
            return "ADD";
        }
        if (i == 3) {
            return "SUBTRACT";
        }
        if (i == 4) {
            return "INTERSECT";
        }
        if (i == 5) {
            return "EXCLUDE_INTERSECTIONS";
        }
        return "null";
    }

    /**
     * Accepts codes 1 to 7; 4 gives "NULL" and 7 gives "UNKNOWN", and both differ from the
     * lowercase "null" fallback.
     */
    public static String layerTypeToString(int i) {
        if (i == 1) {
            return "PRE_COMP";
        }
        if (i == 2) {
            return "SOLID";
        }
        if (i == 3) {
            return "IMAGE";
        }
        if (i == 4) {
            return "NULL";
        }
        if (i == 5) {
            return "SHAPE";
        }
        if (i == 6) {
            return "TEXT";
        }
        if (i == 7) {
            return "UNKNOWN";
        }
        return "null";
    }

    /**
     * Inverse of fileTypeName: "IMAGE" gives 1 and "VIDEO" gives 2. Matching is exact and
     * case-sensitive, so "image" is rejected.
     */
    public static int fileTypeValueOf(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("IMAGE")) {
            return 1;
        }
        // Any other name throws IllegalArgumentException, and the message ends with the rejected
        // name.
        if (!name.equals("VIDEO")) {
            throw new IllegalArgumentException("No enum constant com.samsung.android.beltetra.main.plugin.CaptureViewItem.FileType."
                    .concat(name));
        }
        return 2;
    }

    /**
     * Builds a fresh array {1, 2, ..., 32} on each call, which is exactly the range countryCode
     * accepts, so a caller can change the array without affecting later calls.
     */
    public static int[] countryValues() {
        int[] values = new int[32];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /**
     * For example (10, "FR") gives true. A code outside 1 to 32 throws from countryCode before any
     * comparison is made, and a null code gives false.
     */
    public static final boolean countryCodeMatches(int i, String code) {
        return countryCode(i).equals(code);
    }

    /**
     * Maps 1 to "dvc" and 2 to "uix"; any other code throws NullPointerException, because throw
     * null raises that exception.
     */
    public static String sourceName(int i) {
        if (i == 1) {
            return "dvc";
        }
        if (i != 2) {
            throw null;
        }
        return "uix";
    }

    /**
     * Codes 1 to 3 give false and codes 4 and 5 give true; any other code throws
     * NullPointerException.
     */
    public static boolean isUpperLevel(int i) {
        if (i == 1) {
            return false;
        }
        if (i == 2) {
            return false;
        }
        if (i == 3) {
            return false;
        }
        if (i == 4) {
            return true;
        }
        if (i != 5) {
            throw null;
        }
        return true;
    }

    /**
     * 1 gives "GET" and 2 gives "POST"; any other code throws NullPointerException.
     */
    public static String httpMethodName(int i) {
        if (i == 1) {
            return "GET";
        }
        if (i != 2) {
            throw null;
        }
        return "POST";
    }

    /**
     * Maps 1 to 32 to two-letter country codes in the order listed; for example 1 gives "AT", 11
     * gives "DE" and 32 gives "GB". 0, 33 and negative codes throw NullPointerException.
     */
    public static String countryCode(int i) {
        if (i == 1) {
            return "AT";
        }
        if (i == 2) {
            return "BE";
        }
        if (i == 3) {
            return "BG";
        }
        if (i == 4) {
            return "HR";
        }
        if (i == 5) {
            return "CY";
        }
        if (i == 6) {
            return "CZ";
        }
        if (i == 7) {
            return "DK";
        }
        if (i == 8) {
            return "EE";
        }
        if (i == 9) {
            return "FI";
        }
        if (i == 10) {
            return "FR";
        }
        if (i == 11) {
            return "DE";
        }
        if (i == 12) {
            return "GR";
        }
        if (i == 13) {
            return "HU";
        }
        if (i == 14) {
            return "IS";
        }
        if (i == 15) {
            return "IE";
        }
        if (i == 16) {
            return "IT";
        }
        if (i == 17) {
            return "LV";
        }
        if (i == 18) {
            return "LI";
        }
        if (i == 19) {
            return "LT";
        }
        if (i == 20) {
            return "LU";
        }
        if (i == 21) {
            return "MT";
        }
        if (i == 22) {
            return "NL";
        }
        if (i == 23) {
            return "NO";
        }
        if (i == 24) {
            return "PL";
        }
        if (i == 25) {
            return "PT";
        }
        if (i == 26) {
            return "RO";
        }
        if (i == 27) {
            return "SK";
        }
        if (i == 28) {
            return "SI";
        }
        if (i == 29) {
            return "ES";
        }
        if (i == 30) {
            return "SE";
        }
        if (i == 31) {
            return "CH";
        }
        if (i != 32) {
            throw null;
        }
        return "GB";
    }

    /**
     * Returns i unchanged when it is 1 or 2 and throws NullPointerException otherwise, so it acts
     * as a range check.
     */
    public static int checkedValue(int i) {
        if (i == 1) {
            return 1;
        }
        if (i != 2) {
            throw null;
        }
        return 2;
    }

    /**
     * Shifts value by origin, scales it, then adds offset: value 5, origin 1, scale 2 and offset 3
     * give (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleAndOffset(float value, float origin, float scale, float offset) {
        return (value - origin) * scale + offset;
    }

    /**
     * Stores value, boxed to Integer, under key in map, replacing any earlier value for that key,
     * and returns a new pair of first and second. The stored key and the returned pair are
     * independent of each other.
     */
    public static Pair putAndCreatePair(int value, HashMap map, Pair key, Integer first, Integer second) {
        map.put(key, value);
        return Pair.create(first, second);
    }

    /**
     * Appends the decimal form of i, so ("id=", 7) gives "id=7"; FoldState.fromValue builds its
     * error message this way.
     */
    public static String concatWithInt(String str, int i) {
        return new StringBuilder(str).append(i).toString();
    }

    /**
     * Unlike concat, a null str throws NullPointerException from the StringBuilder constructor.
     */
    public static String concatWithLong(String str, long l) {
        return new StringBuilder(str).append(l).toString();
    }

    /**
     * A null argument appears as the text "null" in the result.
     */
    public static String concat(String str, String str2) {
        return str + str2;
    }

    /**
     * Adds one item built from a single parsed colour with the flag set to false, then returns the
     * string resource resId, which is unrelated to the item. Color.parseColor throws
     * IllegalArgumentException for text it cannot parse, and in that case nothing is added.
     */
    public static String addColorItem(String color, String name, ArrayList list, Context context, int resId) {
        list.add(new app.gif.TextColorItem(name, new int[]{Color.parseColor(color)}, false));
        return context.getString(resId);
    }

    /**
     * Works like addColorItem, but takes the colour array as given and sets the flag to true.
     */
    public static String addColorsItem(String name, int[] colors, ArrayList list, Context context, int resId) {
        list.add(new app.gif.TextColorItem(name, colors, true));
        return context.getString(resId);
    }

    /**
     * Appends to the caller's builder, so the result also holds whatever the builder already
     * contained: a builder holding "a", given (3, "b"), returns "a3b" and keeps holding it.
     */
    public static String appendIntAndString(StringBuilder builder, int i, String str) {
        builder.append(i);
        builder.append(str);
        return builder.toString();
    }

    // throws unless no view is given
    public static void ensureNoView(View view) {
        if (view != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Throws ClassCastException for every argument, null included, and never returns normally.
     */
    public static void failCast(Object obj) {
        throw new ClassCastException();
    }

    /**
     * The exception's text follows the message with no separator, so message should end with one,
     * as in "load failed: ". A null e appends "null". The joined text goes to CLog.e under tag.
     */
    public static void logError(String message, Exception e, CLog.Tag tag) {
        CLog.e(tag, new StringBuilder(message).append(e).toString());
    }

    /**
     * Accepts codes 1 to 4; any other code throws NullPointerException.
     */
    public static String requestStateName(int i) {
        if (i == 1) {
            return "IDLE";
        }
        if (i == 2) {
            return "REQUESTED";
        }
        if (i == 3) {
            return "WAIT_REQUESTED";
        }
        if (i != 4) {
            throw null;
        }
        return "CANCEL_REQUESTED";
    }

    /**
     * Gives the same names as recordingStateToString for codes 1 to 8, but an unknown code throws
     * NullPointerException instead of returning "null".
     */
    public static String recordingStateName(int i) {
        if (i == 1) {
            return "IDLE";
        }
        if (i == 2) {
            return "RECORD_STARTING";
        }
        if (i == 3) {
            return "RECORDING";
        }
        if (i == 4) {
            return "RECORD_PAUSING";
        }
        if (i == 5) {
            return "RECORD_STOPPING";
        }
        if (i == 6) {
            return "RECORD_CANCELLING";
        }
        if (i == 7) {
            return "RECORD_RESTARTING";
        }
        if (i != 8) {
            throw null;
        }
        return "SWITCHING_FACING";
    }

    /**
     * Throwing counterpart of fileTypeToString.
     */
    public static String fileTypeName(int i) {
        if (i == 1) {
            return "IMAGE";
        }
        if (i != 2) {
            throw null;
        }
        return "VIDEO";
    }

    /**
     * Accepts codes 1 to 3, and 1 is the named value "NONE"; an unknown code gives "null".
     */
    public static String changeReasonToString(int i) {
        if (i == 1) {
            return "NONE";
        }
        if (i == 2) {
            return "SWITCH_CAMERA";
        }
        if (i == 3) {
            return "PREVIEW_RATIO_CHANGE";
        }
        return "null";
    }

    public static String recordingStateToString(int i) {
        if (i == 1) {
            return "IDLE";
        }
        if (i == 2) {
            return "RECORD_STARTING";
        }
        if (i == 3) {
            return "RECORDING";
        }
        if (i == 4) {
            return "RECORD_PAUSING";
        }
        if (i == 5) {
            return "RECORD_STOPPING";
        }
        if (i == 6) {
            return "RECORD_CANCELLING";
        }
        if (i == 7) {
            return "RECORD_RESTARTING";
        }
        if (i == 8) {
            return "SWITCHING_FACING";
        }
        return "null";
    }
}
