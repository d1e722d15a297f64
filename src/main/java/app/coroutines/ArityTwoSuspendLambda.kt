/*
 * Works like the AbstractContinuation variant but on RestrictedContinuation, with arity and
 * toString final: without a completion it renders via Reflection, with one it uses the superclass
 * text.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class ArityTwoSuspendLambda(completion: Continuation<Any?>?) : RestrictedContinuation(completion), FunctionBase<Any?> {
    final override val arity: Int = 2

    final override fun toString(): String {
        if (completion == null) return Reflection.renderLambdaToString(this)
        return super.toString()
    }
}
