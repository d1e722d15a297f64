package rentenex

import app.flow.c_2
import kotlin.jvm.internal.h_2

/**
 * Arity 3 matches Function3: the receiver, the emitted value and the continuation.
 */
object EmitFunctionRef : h_2("emit", 3, c_2::class.java, "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"), Function3<Any?, Any?, Any?, Any?>
