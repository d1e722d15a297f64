/*
 * Singleton supplier that returns a new, empty HashSet on each get(), so no two callers share a
 * set.
 */
package rx.util;

import rx.functions.ValueSupplier;

import java.util.HashSet;

public enum HashSetSupplier implements ValueSupplier {
	INSTANCE;

	private HashSetSupplier() {
	}

	@Override
	public final Object get() {
		return new HashSet();
	}
}
