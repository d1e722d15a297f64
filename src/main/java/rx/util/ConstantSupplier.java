/*
 * Returns the same stored value from apply, call and get, ignoring any input. One object can
 * therefore act as a Callable, a supplier or a mapper that always yields that value. MapCollector
 * uses it to map each emitted item to a fixed value.
 */
package rx.util;

import rx.functions.Mapper;
import rx.functions.ValueSupplier;

import java.util.concurrent.Callable;

public final class ConstantSupplier implements Callable, ValueSupplier, Mapper {
	public final Object value;

	public ConstantSupplier(final Object value) {
		super();
		this.value = value;
	}

	@Override
	public final Object apply(final Object input) {
		return this.value;
	}

	@Override
	public final Object call() {
		return this.value;
	}

	@Override
	public final Object get() {
		return this.value;
	}
}
