package com.samsung.android.camera.core2.util;

import android.util.Range;
import android.util.Size;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Array helpers for capability and metadata values.
 */
public final class ArrayUtils {
    /**
     * Sort order of sortSizeArray and sortSizeList: the largest area first.
     */
    private static final int SORT_ORDER_DESCENDING = 0;
    /**
     * Sort order of sortSizeArray and sortSizeList: the smallest area first.
     */
    private static final int SORT_ORDER_ASCENDING = 1;

    private ArrayUtils() {
    }

    /**
     * A null array contains nothing.
     */
    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int element : array) {
            if (element == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the array exists and none of its elements is null.
     */
    public static boolean containsAllNonNullElements(Object[] array) {
        return array != null && Arrays.stream(array).allMatch(element -> element != null);
    }

    /**
     * A new array holding first's bytes followed by second's; a null part counts as empty.
     */
    public static byte[] addAll(byte[] first, byte[] second) {
        byte[] head = first == null ? new byte[0] : first;
        byte[] tail = second == null ? new byte[0] : second;
        byte[] result = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, result, head.length, tail.length);
        return result;
    }

    /**
     * The elements of any array (primitive ones boxed) as an Object[].
     */
    public static Object[] toObjectArray(Object array) {
        if (array instanceof Object[]) {
            return (Object[]) array;
        }
        int length = Array.getLength(array);
        Object[] result = new Object[length];
        for (int i = 0; i < length; i++) {
            result[i] = Array.get(array, i);
        }
        return result;
    }

    /**
     * Reads an array of (lower, upper) pairs, for example {15, 30, 30, 30} as [15, 30] and
     * [30, 30]. A null array gives null; an odd last element is ignored.
     */
    public static <T extends Comparable<? super T>> List<Range<T>> convertArrayToRangeList(Object array, Class<T> type) {
        if (array == null) {
            return null;
        }
        List<Range<T>> ranges = new ArrayList<>();
        int length = Array.getLength(array);
        for (int i = 0; i + 1 < length; i += 2) {
            ranges.add(new Range<>(type.cast(Array.get(array, i)), type.cast(Array.get(array, i + 1))));
        }
        return ranges;
    }

    /**
     * The size with the largest area; null for a null or empty list.
     */
    public static Size getMaxSize(List<Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        return Collections.max(sizes, Comparator.comparing(CalculationUtils::getAreaOfSize));
    }

    /**
     * A sorted copy of the sizes, by area, in SORT_ORDER_DESCENDING or SORT_ORDER_ASCENDING.
     */
    public static Size[] sortSizeArray(Size[] sizes, int order) {
        Size[] sorted = sizes.clone();
        Arrays.sort(sorted, sizeComparator(order));
        return sorted;
    }

    /**
     * Sorts the list in place, as sortSizeArray does, and returns it.
     */
    public static List<Size> sortSizeList(ArrayList<Size> sizes, int order) {
        sizes.sort(sizeComparator(order));
        return sizes;
    }

    private static Comparator<Size> sizeComparator(int order) {
        Comparator<Size> ascending = Comparator.comparing(CalculationUtils::getAreaOfSize);
        return order == SORT_ORDER_ASCENDING ? ascending : ascending.reversed();
    }
}
