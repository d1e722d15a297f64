/*
 * Adapter whose behaviour depends on kind and on the type of delegate. The two-argument apply
 * hands value and emitter to a PairReceiver and returns value. accept wraps a Throwable as an
 * ErrorValue Signal for a Receiver, and run calls onComplete on an Observer2. The one-argument
 * apply feeds a single-element array to a combiner taken from CombineSource for kind 5 or
 * CombiningOperator otherwise, and test compares against delegate by equality. The TimeUnit
 * constructors set kind 9 and wrap the unit, minutes by default, in a TimeUnitHolder.
 */
package rx.util;

import app.beltetra.AppUtils;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import rx.combining.CombineSource;
import rx.core.Emitter;
import rx.core.Observer2;
import rx.core.Signal;
import rx.functions.Callback;
import rx.functions.Condition;
import rx.functions.Mapper;
import rx.functions.PairMapper;
import rx.functions.PairReceiver;
import rx.functions.Receiver;
import rx.notification.ErrorValue;
import rx.operators.CombiningOperator;

import timing.TimeUnitHolder;

public final class FunctionWrapper implements Mapper, Condition, Receiver, Callback, PairMapper {

	/**
	 * Its required type depends on the method called: PairReceiver, Receiver, Observer2,
	 * CombineSource or CombiningOperator, or a plain value for test; a wrong type fails with
	 * ClassCastException at that call.
	 */
	public final Object delegate;
	// Selects the behaviour of apply, applyToArray and test
	public int kind;

	public FunctionWrapper(final int kind, final Object delegate) {
		super();
		this.kind = kind;
		this.delegate = delegate;
	}

	@Override
	public final Object apply(final Object value, final Object emitter) {
		((PairReceiver) this.delegate).accept(value, ((Emitter) emitter));
		// Returns the input unchanged, so the state passes through after the receiver has used the
		// emitter.
		return value;
	}

	public FunctionWrapper() {
		this(TimeUnit.MINUTES);
	}

	public FunctionWrapper(TimeUnit unit) {
		super();
		this.kind = 9;
		this.delegate = new TimeUnitHolder(unit);
	}
	
	@Override
	public final Object apply(final Object value) {

		switch(this.kind) {
			case 0: {
				applyToArray((Object[]) value);
				throw null;
			}
			case 1: {
				applyToArray((Object[]) value);
				throw null;
			}
			case 5: {
				// The value goes in a one-element array because the combiner takes an array of
				// inputs; kind 5 returns whatever it gives, null included.
				return ((CombineSource) this.delegate).combiner.apply(new Object[]{value});
			}
			default: {
				// Here a null combiner result is rejected with a NullPointerException carrying
				// this message.
				Object result = java.util.Objects.requireNonNull(((CombiningOperator) this.delegate).combiner.apply(new Object[]{value}), "The combiner returned a null value");
				return result;
			}
		}
		
		
	}

	public final Object applyToArray(final Object[] values) {

		switch(this.kind) {
			case 0: {
				// Kind 0 needs exactly four inputs; a three-element array throws "Array of size 4
				// expected but got 3".
				if(values.length != 4) {
					throw new IllegalArgumentException("Array of size 4 expected but got " + values.length);
				}

				AppUtils.requireNullObject(this.delegate);
				Object first = values[0];
				Object second = values[1];
				Object third = values[2];
				Object fourth = values[3];
				
				throw null;
			}
			default: {
				// Every other kind needs exactly seven inputs, checked before the delegate is
				// touched.
				if(values.length != 7) {
					throw new IllegalArgumentException("Array of size 7 expected but got " + values.length);
				}

				AppUtils.requireNullObject(this.delegate);
				Object first = values[0];
				Object second = values[1];
				Object third = values[2];
				Object fourth = values[3];
				Object fifth = values[4];
				Object sixth = values[5];
				Object seventh = values[6];
				
				throw null;
			}
		}
	}

	/**
	 * A null error is rejected with NullPointerException "error is null" before reaching the
	 * delegate; otherwise the delegate receives new Signal(new ErrorValue(error)).
	 */
	@Override
	public final void accept(final Object error) {
		((Receiver) this.delegate).accept(new Signal(new ErrorValue(Objects.requireNonNull(((Throwable) error), "error is null"))));
	}

	@Override
	public final void run() {
		((Observer2) this.delegate).onComplete();
	}

	@Override
	public final boolean test(final Object value) {
		switch(this.kind) {
			case 2: {
				AppUtils.requireNullObject(this.delegate);
				throw null;
			}
			default: {
				// Objects.equals makes a null value match only a null delegate; otherwise
				// value.equals decides.
				return java.util.Objects.equals(value, this.delegate);
			}
		}
	}
}
