/*
 * Tests whether its input is an instance of targetClass, with kind choosing the static type the
 * input is cast to first.
 */
package app.dispatch2;

import android.content.Context;

import app.adapter.AdapterBase;
import app.adapter.ViewHolderBase;

import java.util.function.Predicate;

public final class InstanceOfPredicate implements Predicate {

    public final int kind;
    public final Class<?> targetClass;

    public InstanceOfPredicate(Class<?> targetClass, final int kind) {
        this.kind = kind;
        this.targetClass = targetClass;
    }

    @Override
    public boolean test(final Object o) {
        // A wrong static type throws ClassCastException before the test runs; null passes the cast
        // and tests false.
        return switch (kind) {
            case 0, 1 -> targetClass.isInstance((Context) o);
            case 2 -> targetClass.isInstance((ViewHolderBase) o);
            default -> targetClass.isInstance((AdapterBase) o);
        };
    }

}
