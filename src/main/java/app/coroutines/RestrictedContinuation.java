/*
 * Base for continuations that run only with EmptyContext.INSTANCE: the constructor rejects a
 * completion carrying any other context with IllegalArgumentException, and getContext reports the
 * empty context regardless of the completion.
 */
package app.coroutines;

import coroutines.CoroutineContinuation;
import coroutines.EmptyContext;
import coroutines.ExecutionContext;

public abstract class RestrictedContinuation extends BaseContinuation {


    public RestrictedContinuation(final CoroutineContinuation completion) {
        super(completion);
        // A null completion, or one whose context is the same object as EmptyContext.INSTANCE
        // (compared by reference), returns early; only other contexts fall through to the throw.
        if (completion != null) {
            if (completion.getContext() != EmptyContext.INSTANCE) {
            } else {
                return;
            }
        } else {
            return;
        }
        throw new IllegalArgumentException(("Coroutines with restricted suspension must have EmptyCoroutineContext").toString());
    }

    @Override
    public final ExecutionContext getContext() {
        return EmptyContext.INSTANCE;
    }

}
