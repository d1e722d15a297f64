/*
 * Base for two-argument lambdas built on AbstractContinuation: arity is fixed at 2, and an
 * instance with no completion prints through Reflection's lambda rendering instead of the
 * superclass text.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class ArityTwoLambdaBase(completion: Continuation<Any?>?) : AbstractContinuation(completion),
    FunctionBase<Any?> {
    override val arity: Int = 2

    override fun toString(): String {
        if (completion == null) return Reflection.renderLambdaToString(this)
        return super.toString()
    }
}
