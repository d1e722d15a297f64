/*
 * A ValueHolder whose isActive answer is a fixed flag set at construction. It hands its owner to
 * the parent as the held value, with type 0. The shared instances are kept in HolderConstants.
 */
package livedata;

import androidx.lifecycle.e0_2;

import event.Emitter;
import state.StateHolder;

public final class FlagHolder extends ValueHolder {
    public final boolean enabled;

    public FlagHolder(e0_2 owner, boolean enabled) {
        // With a null owner, ValueHolder.matchesSequence finds no callback and returns enabled.
        super(0, owner);
        this.enabled = enabled;
    }

    @Override
    public final boolean isActive() {
        return this.enabled;
    }

    // this holder only answers isActive; the other operations are not supported
    @Override
    public StateHolder createDefaultState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Emitter getEventSource() {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getFloatValue(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFloatValue(Object obj, float f) {
        throw new UnsupportedOperationException();
    }
}
