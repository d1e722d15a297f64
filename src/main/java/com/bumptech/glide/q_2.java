/*
 * Cloneable base holding one listener field, set to the default listener on construction. Clones
 * are shallow copies that share that listener, and equality and hash code depend only on it, with
 * a null listener hashing to 0.
 */
package com.bumptech.glide;

public abstract class q_2 implements Cloneable {
    public listener.ArcoreListener a;

    public q_2() {
        this.a = listener.BundleKeyFunction.defaultListener;
    }

    @Override
    public final q_2 clone() {
        try {
            return (q_2) super.clone();
        } catch (CloneNotSupportedException th) {
            // This cannot happen because the class implements Cloneable, so the exception is only
            // wrapped to keep clone free of checked exceptions.
            throw new RuntimeException(th);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof q_2)) {
            return false;
        }
        return util.EqualityUtils.areEqual(this.a, ((q_2) obj).a);
    }

    @Override
    public int hashCode() {
        listener.ArcoreListener arcoreListener = this.a;
        return arcoreListener != null ? arcoreListener.hashCode() : 0;
    }
}
