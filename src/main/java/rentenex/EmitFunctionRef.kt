package rentenex

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 3 matches Function3: the receiver, the emitted value and the continuation.
 */
object EmitFunctionRef : FunctionReferenceImpl(3, FlowCollector::class.java, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0), Function3<Any?, Any?, Any?, Any?>
