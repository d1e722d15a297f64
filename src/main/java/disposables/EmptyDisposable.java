/*
 * A stateless Disposable that is also an always-empty fusion queue. INSTANCE reports itself
 * disposed and NEVER does not, and neither does anything on dispose or clear.
 */
package disposables;

import reactive.Observer2;

import fuseable.QueueDisposable;

public enum EmptyDisposable implements QueueDisposable {
    INSTANCE,
    NEVER;

    /**
     * Calls onSubscribe before onError, so the observer holds a disposable before it gets the
     * terminal error.
     */
    public static void error(Throwable th, Observer2 observer) {
        observer.onSubscribe(INSTANCE);
        observer.onError(th);
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final boolean isDisposed() {
        return this == INSTANCE;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final boolean offer(Object obj) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final Object poll() {
        return null;
    }

    @Override
    public final int requestFusion(int i) {
        // Keeps only the bit of value 2 from the requested modes. For example, 3 gives 2 and 1
        // gives 0.
        return i & 2;
    }
}
