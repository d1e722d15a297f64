/*
 * Wraps FlowCollector.emit as a plain three-argument function of collector, value and
 * continuation. The arguments are cast only at call time, so a wrong collector or continuation
 * type throws ClassCastException.
 */
package rentenex

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl

object EmitFunctionRef : FunctionReferenceImpl(3, FlowCollector::class.java, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? =
        (FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>)
            .invoke(p1 as FlowCollector<Any?>, p2, p3 as Continuation<Unit>)
}
