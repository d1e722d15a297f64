/*
 * Joins two string values with a comma and a space, so "a" and "b" give "a, b".
 */
package app.beltetra;

import java.util.function.BinaryOperator;

public final class CommaJoiner implements BinaryOperator {
    @Override
    public final Object apply(Object first, Object second) {
        return (String) first + ", " + (String) second;
    }
}
