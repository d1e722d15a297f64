/*
 * Adapts a two-argument function into a BinaryOperator that combines ResultHolder values, as a
 * stream reduce needs. Both operands and the result are cast to ResultHolder, so any other type
 * throws ClassCastException.
 */
package app.camera.util;

import java.util.function.BinaryOperator;

import functions.BinaryFunction;

import result.ResultHolder;

public final class ReducerOperator implements BinaryOperator {
    public final BinaryFunction reducer;

    public ReducerOperator(BinaryFunction reducer) {
        this.reducer = reducer;
    }

    @Override
    public final Object apply(Object lhs, Object rhs) {
        ResultHolder resultHolder = (ResultHolder) lhs;
        ResultHolder resultHolder2 = (ResultHolder) rhs;
        BinaryFunction reducerFunction = this.reducer;
        return (ResultHolder) reducerFunction.invoke(resultHolder, resultHolder2);
    }
}
