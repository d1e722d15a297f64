/*
 * Singleton comparator using the left operand's compareTo; both arguments must be mutually
 * Comparable, or the cast or comparison throws.
 */
package rx.util;

import java.util.Comparator;

public enum NaturalComparator implements Comparator {
	INSTANCE;

	private NaturalComparator() {
	}

	@Override
	public final int compare(final Object left, final Object right) {
		return ((Comparable) left).compareTo(right);
	}
}
