/*
 * Uses one key selector in two ways. accept puts value into the given map under the selector's
 * key, so a later value with an equal key replaces the earlier one. apply treats the selector's
 * result as a source, rejecting null with NullPointerException, and builds a stream on it that
 * maps to value and falls back to value when empty.
 */
package rx.util;

import rx.core.Source;
import rx.functions.Mapper;
import rx.functions.PairReceiver;
import rx.operators.LimitedObservable;

import java.util.Map;
import java.util.Objects;

public final class MapCollector implements PairReceiver, Mapper {
    public final Mapper keySelector;

    public MapCollector(Mapper selector) {
        super();
        this.keySelector = selector;
    }

    @Override
    public final void accept(final Object map, final Object value) {
        ((Map) map).put(this.keySelector.apply(value), value);
    }

    @Override
    public final Object apply(final Object value) {
        Source source = (Source) Objects.requireNonNull(this.keySelector.apply(value), "The itemDelay returned a null ObservableSource");
        return new LimitedObservable(source, 1L, 2).map(new ConstantSupplier(value)).defaultIfEmpty(value);
    }
}
