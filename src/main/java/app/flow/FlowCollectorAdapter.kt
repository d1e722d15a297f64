package app.flow

import androidx.window.java.layout.`WindowInfoTrackerCallbackAdapter$addListener$1$1$invokeSuspend$$inlined$collect$1`
import rentenex.CoroutineSuspender
import kotlin.coroutines.coroutineContext

// Runs the source block against a wrapper of the collector bound to the caller's context,
// and releases the wrapper's intercepted continuation whether the block completes or throws.
class FlowCollectorAdapter(
    @JvmField val source: suspend (CoroutineSuspender) -> Unit
) : BundleKeyFunction {
    public override suspend fun collect(
        collector: `WindowInfoTrackerCallbackAdapter$addListener$1$1$invokeSuspend$$inlined$collect$1`
    ) {
        // Binds the collector to the caller's coroutine context.
        val suspender = CoroutineSuspender(collector, coroutineContext)
        try {
            source(suspender)
        } finally {
            // This runs on completion, exception or cancellation, so the intercepted continuation
            // is released on every exit.
            suspender.releaseIntercepted()
        }
    }
}
