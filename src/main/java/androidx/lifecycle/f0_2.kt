/*
 * Picks one of five single-argument bodies by [a]; most only cast the argument, and the companion
 * shares ready instances for modes 0, 2 and 3.
 */
package androidx.lifecycle

import kotlin.jvm.internal.Lambda

// Several single-argument lambdas merged into one class; [a] selects the body.
class f0_2(@JvmField val a: Int) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (a) {
        0 -> {
            p1 as w0.b_2
            SavedStateHandlesVM()
        }
        1 -> p1 as String
        // Safe cast: an argument of another subtype gives null instead of throwing.
        2 -> (p1 as j8.g_2?) as? x8.p_2
        3 -> (p1 as j8.g_2?) as? x8.g0_2
        else -> {
            p1 as Throwable?
            null
        }
    }

    companion object {
        @JvmField val b = f0_2(0)
        @JvmField val c = f0_2(2)
        @JvmField val d = f0_2(3)
    }
}
