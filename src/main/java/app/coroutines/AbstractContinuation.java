/*
 * Continuation base that carries an execution context and lazily wraps itself for interception.
 * intercepted() looks up an interceptor in the context under the key e0_2.g. It caches either a
 * c_2 wrapper around this continuation or the continuation itself, and returns that cached value
 * on later calls. releaseIntercepted() calls j() on a cached wrapper and then overwrites the cache
 * with BundleKeyFunction.INSTANCE, so it belongs after intercepted().
 */
package app.coroutines;

import androidx.lifecycle.e0_2;

import app.util.CollectionUtils;

import coroutines.ContextElement;
import coroutines.CoroutineContinuation;
import coroutines.ExecutionContext;
import coroutines.Interceptor;

import dispatch.Dispatcher;

public abstract class AbstractContinuation extends BaseContinuation {


	/**
	 * Either passed in explicitly or taken from the completion; it is null when the completion was
	 * null, and getContext checks it before returning it.
	 */
	private final ExecutionContext _context;

    /**
     * Cache filled by the first intercepted() call; null means it has not been computed yet.
     */
    private transient CoroutineContinuation intercepted;

    public AbstractContinuation(CoroutineContinuation completion) {
        // A null completion leads to a null context here rather than an immediate failure.
        this(completion, completion != null ? completion.getContext() : null);
    }

    public AbstractContinuation(CoroutineContinuation completion, ExecutionContext context) {
        super(completion);
        this._context = context;
    }

    @Override
    public ExecutionContext getContext() {
        ExecutionContext context = this._context;
        CollectionUtils.checkNotNull(context);
        return context;
    }

    public final CoroutineContinuation intercepted() {
        CoroutineContinuation continuation = this.intercepted;
        if (continuation == null) {
            ExecutionContext context = getContext();
            int marker = Interceptor.MARKER;
            Interceptor interceptor = (Interceptor)context.get(e0_2.g);
            if (interceptor != null) {
                // The interceptor is cast to Dispatcher, so anything stored under this key must
                // also be a Dispatcher or the cast throws ClassCastException.
                continuation = new kotlinx.coroutines.internal.c_2((Dispatcher) interceptor, this);
            } else {
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override
    public void releaseIntercepted() {
        CoroutineContinuation continuation = this.intercepted;
        // Only a wrapper built by intercepted() is released; a null cache or the continuation
        // itself has nothing to undo.
        if (!(continuation == null || continuation == this)) {
            ExecutionContext context = getContext();
            int marker = Interceptor.MARKER;
            ContextElement element = context.get(e0_2.g);
            CollectionUtils.checkNotNull(element);
            Interceptor interceptor = (Interceptor) element;
            ((kotlinx.coroutines.internal.c_2) continuation).j();
        }
        // Set in every case, so a later intercepted() returns BundleKeyFunction.INSTANCE instead
        // of building a new wrapper, because the field is no longer null.
        this.intercepted = BundleKeyFunction.INSTANCE;
    }
}
