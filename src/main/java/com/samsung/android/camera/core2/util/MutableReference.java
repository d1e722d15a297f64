package com.samsung.android.camera.core2.util;

import java.util.Locale;

/**
 * Wrapper class to implement output reference parameter of a function. And it is the same as a legacy
 * AtomicReference except for Atomic operation such as compareAndSet.
 *
 * @param <T> The reference type.
 */
public class MutableReference<T> {
    /**
     * volatile makes each get and set visible across threads, but a check followed by a set is not
     * atomic.
     */
    private volatile T mRefer;

    public MutableReference(T refer) {
        this.mRefer = refer;
    }

    public void clear() {
        this.mRefer = null;
    }

    public T get() {
        return this.mRefer;
    }

    public void set(T refer) {
        this.mRefer = refer;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "%s - refer(%s)", MutableReference.class.getSimpleName(), mRefer);
    }
}
