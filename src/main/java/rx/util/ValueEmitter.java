/*
 * Forwards to a single downstream Receiver. accept wraps a non-null value in a Signal and throws
 * NullPointerException "value is null" for null. apply sends the emitter itself downstream and
 * returns the state unchanged.
 */
package rx.util;

import rx.core.Emitter;
import rx.core.Signal;
import rx.functions.PairMapper;
import rx.functions.Receiver;

import java.util.Objects;

public final class ValueEmitter implements Receiver, PairMapper {
	public final Receiver downstream;

	public ValueEmitter(final Receiver downstream) {
		super();
		this.downstream = downstream;
	}

	@Override
	public final void accept(Object value) {
		this.downstream.accept(new Signal(Objects.requireNonNull(value, "value is null")));
	}

	@Override
	public final Object apply(final Object state, final Object emitter) {
		// The emitter object itself, not a Signal, is what the downstream receiver gets here.
		this.downstream.accept(((Emitter) emitter));
		return state;
	}
}
