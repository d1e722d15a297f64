package app.core;

import java.util.function.IntFunction;

/**
 * Creates string arrays of the requested size.
 */
public final class StringArrayFactory implements IntFunction {
    /**
     * Lets Stream.toArray return a String[] rather than Object[]; a negative size throws
     * NegativeArraySizeException.
     */
    @Override // java.util.function.IntFunction
    public final Object apply(int i) {
        return new String[i];
    }
}
