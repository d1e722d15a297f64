package com.samsung.android.camera.core2.util;

import android.util.Rational;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static argument checks that throw IllegalArgumentException and return the checked value, so a
 * call can be used inline, e.g. on the right side of an assignment.
 */
public final class ConditionChecker {

    /**
     * Not instantiable; every member is static.
     */
    private ConditionChecker() {
        // Empty
    }

    /**
     * Ensures that {@code actualSize} is in the range of [{@code lower}, {@code upper}].
     *
     * @param actualSize target size to check
     * @param lower a finite lower bound for the actual size (inclusive)
     * @param upper a finite upper bound for the actual size (inclusive)
     * @param name name for the passed size parameter.
     * @return the checked {@code int} value
     * @throws IllegalArgumentException if {@code actualSize} is not within the given bounds,
     *      with the actual size value {@code name} substituted into the error message format string.
     */
    public static int checkArgumentInRange(int actualSize, int lower, int upper, String name) {
        // Both bounds are inclusive: with lower 0 and upper 10, the values 0 and 10 pass while -1
        // and 11 throw. If lower is greater than upper, every value fails one of the two tests.
        if (actualSize < lower) {
            // This format has no Locale argument, so digits follow the default locale, unlike the
            // Locale.UK messages further down.
            throw new IllegalArgumentException(
                    String.format("%s(%d) is out of range of [%d, %d] (too low)", name, actualSize, lower, upper));
        } else if (actualSize > upper) {
            throw new IllegalArgumentException(
                    String.format("%s(%d) is out of range of [%d, %d] (too high)", name, actualSize, lower, upper));
        }

        return actualSize;
    }

    /**
     * Ensures that {@code actualSize} is in the range of [{@code lower}, {@code upper}].
     * If actualSize is out of range, return lower or upper which nearer to actualSize.
     *
     * @param actualSize target size to check
     * @param lower a finite lower bound for the actual size (inclusive)
     * @param upper a finite upper bound for the actual size (inclusive)
     * @param name name for the passed size parameter.
     * @return the checked {@code int} value, or the nearer bound if it is out of range
     */
    public static int checkArgumentInRangeNoThrow(CLog.Tag tag, int actualSize, int lower, int upper, String name) {
        // Clamps instead of throwing and logs a warning: with [0, 100], -5 returns 0 and 130
        // returns 100. If lower is greater than upper, a value below lower returns lower even
        // though lower exceeds upper.
        if (actualSize < lower) {
            CLog.w(tag, "%s(%d) is out of range of [%d, %d] (too low), so return %d", name, actualSize, lower, upper,
                    lower);
            return lower;
        } else if (actualSize > upper) {
            CLog.w(tag, "%s(%d) is out of range of [%d, %d] (too high), so return %d", name, actualSize, lower, upper,
                    upper);
            return upper;
        }

        return actualSize;
    }

    /**
     * Zero passes; only negative values throw. The message is the name alone with no added
     * wording, so callers pass the whole text.
     */
    public static int checkArgumentNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name);
        }

        return value;
    }

    /**
     * A negative value becomes 0. The log line is name followed by ", so return 0", so name should
     * read as the reason.
     */
    public static int checkArgumentNonNegativeNoThrow(CLog.Tag tag, int value, String name) {
        if (value < 0) {
            int zero = 0;
            CLog.w(tag, name + ", so return " + zero);
            return zero;
        }

        return value;
    }

    /**
     * Check if an element that will be used later exists in the list.
     * If the element does not exist in the list, an illegal argument exception occurs.
     *
     * @param value target to check
     * @param elementList list in which to check the value
     * @param name String name of the object reference to check.
     *      This is substituted into the error message format string.
     * @return value which must be non-{@code null}.
     * @throws IllegalArgumentException if the {@code object} is {@code Null}.
     */
    public static <T> T checkArrayElementsContainsValue(T value, T[] elementList, String name) {
        // Null value and null list are reported separately, before any search.
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        } else if (elementList == null) {
            throw new IllegalArgumentException(name + " list must not be null");
        }

        boolean containsValue = false;
        // The match calls value.equals(element), so null entries in the list are skipped without
        // error. The scan stops at the first match.
        for (T element : elementList) {
            if (value.equals(element)) {
                containsValue = true;
                break;
            }
        }

        if (containsValue) {
            return value;
        }

        // Arrays.deepToString prints nested arrays by content, so the message lists every allowed
        // value.
        throw new IllegalArgumentException(
                String.format(Locale.UK, "%s(%s) must be one of %s", name, value, Arrays.deepToString(elementList)));
    }

    /**
     * check if all elements exist
     *
     * @param array target to check
     * @param refName string msg
     * @return elements of array, if not null
     * @throws IllegalArgumentException if the {@code object} is {@code Null}.
     */
    public static <T> T[] checkArrayElementsNotNull(T[] array, String refName) {
        if (array == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        }

        // The scan stops at the first null and reports its index, e.g. "frames[2] must not be
        // null".
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == null) {
                throw new IllegalArgumentException(String.format(Locale.UK, "%s[%d] must not be null", refName, i));
            }
        }
        return array;
    }

    /**
     *{@code length} of {@code array} must exist
     *
     * @param array target to check
     * @param refName string msg
     * @return array, if length does not equal zero
     * @throws IllegalArgumentException if {@code length} of {@code array} is zero
     */
    public static <T> T[] checkArrayLengthNotZero(T[] array, String refName) {
        if (array == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        }

        // Only a length of zero is rejected; null elements still pass.
        if (array.length < 1) {
            throw new IllegalArgumentException(refName + " length must not be zero");
        }
        return array;
    }

    /**
     * Check if the input value is an array.
     * It means it will occur an exception, if the value is not an array.
     */
    public static <T> T checkArrayType(T value, String refName) {
        if (value == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        }

        // Any array passes, primitive arrays included, e.g. int[] as well as String[]; T itself is
        // not constrained.
        if (!value.getClass().isArray()) {
            throw new IllegalArgumentException(refName + " is not array type");
        }

        return value;
    }

    /**
     * Check if all elements exist
     *
     * @param collection target to check
     * @param refName string msg
     * @return collection, if if all elements in the collection are not null.
     */
    public static <T> Collection<T> checkCollectionElementsNotNull(Collection<T> collection, String refName) {
        if (collection == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        }

        // i counts elements in iteration order, so the reported index follows the collection's
        // iterator. For an unordered set it is not a stable position.
        int i = 0;
        for (T element : collection) {
            if (element == null) {
                throw new IllegalArgumentException(String.format(Locale.UK, "%s[%d] must not be null", refName, (long)i++));
            }

            ++i;
        }

        return collection;
    }

    /**
     * Ensures that a collection is not null and has a minimum size.
     *
     * @param collection target to check
     * @param minSize minimum size
     * @param refName string msg
     * @return collection, if size is more then minimum size
     */
    public static <T> Collection<T> checkCollectionMinimumSize(Collection<T> collection, int minSize, String refName) {
        if (collection == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        }

        // minSize is inclusive: a collection with exactly minSize elements passes. A minSize of
        // zero or less rejects only null.
        if (collection.size() < minSize) {
            throw new IllegalArgumentException(refName + " size is less then " + minSize);
        }

        return collection;
    }

    /**
     * Ensures a {@link Rational} created for format <var>a</var>/<var>b</var> will not have zero denominator.
     * Throw exception if denominator is 0.
     *
     * @param rational target to check
     * @param refName string msg
     * @return rational
     * @throws IllegalArgumentException if {@code rational}'s denominator is 0.
     */
    public static Rational checkDenominator(Rational rational, String refName) {
        if (rational == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        }

        // Only the denominator is tested, so a zero numerator passes. Android's Rational NaN (0/0)
        // and infinities (±1/0) have a zero denominator and are rejected here.
        if (rational.getDenominator() == 0) {
            throw new IllegalArgumentException(refName + " must not have zero denominator");
        }
        return rational;
    }

    /**
     * Throw exception if input value is not greater than 0
     */
    public static int checkPositive(int value, String refName) {
        // Zero is rejected here, unlike the checkNonnegative overloads.
        if (value <= 0) {
            throw new IllegalArgumentException(refName + " must be positive");
        }

        return value;
    }

    /**
     * The int, long and float overloads share one contract, so callers keep their own type without
     * widening.
     */
    public static int checkNonnegative(int value, String refName) {
        if (value < 0) {
            throw new IllegalArgumentException(refName + " must not be negative");
        }

        return value;
    }

    public static long checkNonnegative(long value, String refName) {
        if (value < 0) {
            throw new IllegalArgumentException(refName + " must not be negative");
        }

        return value;
    }

    /**
     * NaN passes because NaN < 0 is false; -0.0f also passes.
     */
    public static float checkNonnegative(float value, String refName) {
        if (value < 0) {
            throw new IllegalArgumentException(refName + " must not be negative");
        }

        return value;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws IllegalArgumentException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        // Thrown without a message.
        if (reference == null) {
            throw new IllegalArgumentException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws IllegalArgumentException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        // A String literal second argument selects the refName overload below instead of this one;
        // that overload appends " must not be null".
        if (reference == null) {
            // String.valueOf accepts any object, and a null errorMessage becomes the text "null".
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures the reference object is non-{@code null}.
     *
     * @param object the object reference to check
     * @param refName String name of the object reference to check.
     *      This is substituted into the error message.
     * @return object which must be non-{@code null}.
     * @throws IllegalArgumentException if the {@code object} is {@code Null}.
     */
    public static <T> T checkNotNull(T object, String refName) {
        if (object == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        }
        return object;
    }

    /**
     * Ensures that {@code actualSize} is in the range of [{@code lower}, {@code upper}].
     *
     * @param actualSize target size to check
     * @param lower a finite lower bound for the actual size (inclusive)
     * @param upper a finite upper bound for the actual size (inclusive)
     * @param refName name for the passed size parameter.
     * @return the checked {@code int} value
     * @throws IllegalArgumentException if {@code actualSize} is not within the given bounds,
     *      with the actual size value {@code name} substituted into the error message format string.
     */
    public static int checkInRange(int actualSize, int lower, int upper, String refName) {
        // The message holds the name and bounds only, not the checked value.
        if (actualSize < lower) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s is out of range of [%d, %d] (too low)",
                    refName, lower, upper));
        } else if (actualSize > upper) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s is out of range of [%d, %d] (too high)",
                    refName, lower, upper));
        }

        return actualSize;
    }

    /**
     * Ensures that {@code actualSize} is in the range of [{@code lower}, {@code upper}].
     *
     * @param actualSize target size to check
     * @param lower a finite lower bound for the actual size (inclusive)
     * @param upper a finite upper bound for the actual size (inclusive)
     * @param refName name for the passed size parameter.
     * @return the checked {@code float} value
     * @throws IllegalArgumentException if {@code actualSize} is not within the given bounds,
     *      with the actual size value {@code name} substituted into the error message format string.
     */
    public static float checkInRange(float actualSize, float lower, float upper, String refName) {
        // NaN fails both comparisons, so it passes and is returned unchanged.
        if (actualSize < lower) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s is out of range of [%f, %f] (too low)",
                    refName, lower, upper));
        } else if (actualSize > upper) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s is out of range of [%f, %f] (too high)",
                    refName, lower, upper));
        }

        return actualSize;
    }

    public static CharSequence checkNotEmpty(CharSequence charsequence, Object errorMessage) {
        // Null and empty input share the one caller-supplied message.
        if (charsequence == null || charsequence.length() < 1) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return charsequence;
    }

    public static CharSequence checkNotEmpty(CharSequence charsequence, String refName) {
        if (charsequence == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        } else if (charsequence.length() < 1) {
            throw new IllegalArgumentException(refName + " is empty string");
        }
        return charsequence;
    }

    public static ByteBuffer checkNotEmpty(ByteBuffer byteBuffer, String refName) {
        // Emptiness is judged by capacity, not remaining(), so a buffer whose position equals its
        // limit still passes.
        if (byteBuffer == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        } else if (byteBuffer.capacity() < 1) {
            throw new IllegalArgumentException(refName + " is empty byteBuffer");
        }

        return byteBuffer;
    }

    public static DirectBuffer checkNotEmpty(DirectBuffer directBuffer, String refName) {
        if (directBuffer == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        } else if (directBuffer.capacity() < 1) {
            throw new IllegalArgumentException(refName + " is empty directBuffer");
        }

        return directBuffer;
    }

    /**
     * Checked with isEmpty(); null keys and values are not examined.
     */
    public static <K, V> Map<K, V> checkNotEmpty(Map<K, V> map, String refName) {
        if (map == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        } else if (map.isEmpty()) {
            throw new IllegalArgumentException(refName + " is empty map");
        }

        return map;
    }

    /**
     * Checked with isEmpty(); null elements are not examined.
     */
    public static <T> List<T> checkNotEmpty(List<T> list, String refName) {
        if (list == null) {
            throw new IllegalArgumentException(refName + " must not be null");
        } else if (list.isEmpty()) {
            throw new IllegalArgumentException(refName + " is empty list");
        }

        return list;
    }
}
