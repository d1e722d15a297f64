/*
 * Six fold states, each carrying an int value. BY_VALUE is built once when the class loads, with
 * keys that MappingFunction(2) produces for each constant, and it cannot be modified;
 * Collectors.toMap throws if two constants produce the same key.
 */
package app.ar.drawing;

import app.beltetra.MappingFunction;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum FoldState {
    CLOSE(0),
    TENT(1),
    HALF_FOLD(2),
    OPEN(3),
    DUAL(4),
    REAR_SELFIE(5);

    public static final Map BY_VALUE = Collections.unmodifiableMap((Map) Stream.of(values()).collect(Collectors.toMap(new MappingFunction(2), Function.identity())));
    public final int value;

    FoldState(int value) {
        this.value = value;
    }

    /**
     * Looks up BY_VALUE with i boxed to Integer. If nothing is stored under 9, fromValue(9) throws
     * IllegalArgumentException with the message "getFoldState : argument is invalid - 9".
     */
    public static FoldState fromValue(int i) {
        FoldState foldState = (FoldState) BY_VALUE.get(i);
        if (foldState != null) {
            return foldState;
        }
        throw new IllegalArgumentException(CaptureStrings.concatWithInt("getFoldState : argument is invalid - ", i));
    }
}
