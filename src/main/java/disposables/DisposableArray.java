/*
 * Holds two child Disposable slots that are swapped and disposed without locks through the atomic
 * array. A slot holding DisposableState.DISPOSED is finished. replace refuses to install into such
 * a slot, and dispose writes that marker into every slot, disposing whatever it displaces.
 */
package disposables;

import disposable.Disposable;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class DisposableArray extends AtomicReferenceArray implements Disposable {
    public DisposableArray() {
        super(2);
    }

    /**
     * Retries compareAndSet until it swaps out the value just read. If the slot is already
     * disposed, the new child is disposed at once and false is returned. Otherwise the displaced
     * child, if any, is disposed after the swap. The index must be 0 or 1.
     */
    public final boolean replace(int index, Disposable disposable) {
        Disposable previous;
        while (true) {
            Disposable current = (Disposable) get(index);
            if (current == DisposableState.DISPOSED) {
                disposable.dispose();
                return false;
            }
            if (compareAndSet(index, current, disposable)) {
                previous = current;
                break;
            }
        }
        if (previous != null) {
            previous.dispose();
        }
        return true;
    }

    @Override
    public final void dispose() {
        // Slot 0 serves as the disposed flag for the whole array. Using getAndSet per slot means
        // each child is taken and disposed by exactly one caller, even against a concurrent
        // replace.
        if (get(0) != DisposableState.DISPOSED) {
            int length = length();
            int i = 0;
            while (i < length) {
                if (((Disposable) get(i)) != DisposableState.DISPOSED) {
                    Disposable disposable = (Disposable) getAndSet(i, DisposableState.DISPOSED);
                    if (disposable != DisposableState.DISPOSED && disposable != null) {
                        disposable.dispose();
                    }
                }
                i++;
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        // Checks only slot 0, because dispose marks it first.
        return get(0) == DisposableState.DISPOSED;
    }
}
