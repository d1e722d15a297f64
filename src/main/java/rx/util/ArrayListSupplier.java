/*
 * Supplies a new ArrayList on every get(), created with the stored capacity; a negative capacity
 * makes get() throw IllegalArgumentException.
 */
package rx.util;

import rx.functions.ValueSupplier;

import java.util.ArrayList;

public final class ArrayListSupplier implements ValueSupplier {
	public final int capacity;

	public ArrayListSupplier(final int capacity) {
		super();
		this.capacity = capacity;
	}

	@Override
	public final Object get() {
		return new ArrayList(this.capacity);
	}
}
