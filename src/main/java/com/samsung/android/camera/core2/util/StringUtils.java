/*
 * Builds readable strings from values. deepToString recurses through Android Pair values and
 * arrays of them, and sends other arrays through ArrayUtils.toObjectArray into
 * Arrays.deepToString. toString summarizes an Image's size, format and timestamp. NumComparator
 * orders strings by their integer value.
 */
package com.samsung.android.camera.core2.util;

import android.media.Image;
import android.util.Pair;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class StringUtils {
    public static String deepToString(Object value) {
        // The casts bind these calls to the Pair overloads below. Without them, the call would
        // resolve back to this Object overload and recurse forever.
        if (value instanceof Pair) {
            return deepToString((Pair<?, ?>) value);
        }
        if (value instanceof Pair[]) {
            return deepToString((Pair[]) value);
        }
        // null matches neither instanceof test, so it reaches this check and prints as "null".
        if (value == null) {
            return "null";
        }
        return value.getClass().isArray() ? Arrays.deepToString(ArrayUtils.toObjectArray(value)) :
                value.toString();
    }

    public static <T1, T2> String deepToString(Pair<T1, T2> target) {
        if (target == null) {
            return "null";
        }
        // Each half goes back through the Object overload, so nested values expand. For example, a
        // Pair of "a" and a Pair of 1 and 2 gives "(a, (1, 2))".
        return String.format(Locale.UK, "(%s, %s)", deepToString(target.first),
                deepToString(target.second));
    }


    public static <T1, T2> String deepToString(Pair<T1, T2>[] target) {
        if (target == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        if (target.length > 0) {
            for (Pair<T1, T2> pair : target) {
                sb.append(deepToString(pair)).append(", ");
            }
            // Cuts the separator left after the last pair, so two pairs give "[(a, b), (c, d)]".
            // An empty array skips this block and gives "[]".
            sb.delete(sb.lastIndexOf(", "), sb.length());
        }
        return sb.append("]").toString();
    }

    public static String toString(Image target) {
        if (target == null) {
            return "null";
        }
        return String.format(Locale.UK, "StringUtils - size %dx%d, format %d, timestamp %d",
                target.getWidth(),
                target.getHeight(),
                target.getFormat(),
                target.getTimestamp());
    }

    /**
     * Compares strings by the integer values they hold.
     */
    public static class NumComparator implements Comparator<String>, Serializable {
        @Override
        public int compare(String o1, String o2) {
            // A string that is not a valid int throws NumberFormatException. Valid values compare
            // numerically, so "10" sorts after "9", unlike lexical order.
            return Integer.compare(Integer.parseInt(o1), Integer.parseInt(o2));
        }
    }
}
