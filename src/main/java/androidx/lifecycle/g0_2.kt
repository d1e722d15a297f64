/*
 * Produces a value chosen by [a] from the captured [b]. Mode 0 turns an owner into a
 * SavedStateHandlesVM under a fixed key. The other modes build a BehaviorSubject seeded from the
 * stored pen type or from an initial-value provider.
 */
package androidx.lifecycle

import android.util.Log
import app.pen.LegacyPenPreferenceHelper
import app.preference.AppPreferences
import app.state.InitialValueProvider
import app.prefs.PreferenceUtils
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlin.jvm.internal.Lambda

// Several no-argument lambdas merged into one class; [a] selects the body and [b] is its captured value.
class g0_2(@JvmField val a: Int, @JvmField val b: Any?) : Lambda<Any?>(0), () -> Any? {

    fun a(): BehaviorSubject<*> {
        val target = b
        return when (a) {
            1 -> {
                val preferenceHelper = target as LegacyPenPreferenceHelper
                val context = preferenceHelper.context
                val preferenceType = PreferenceUtils.getPrefInt(AppPreferences, context, "pref_pen_type")
                Log.i("LegacyPenPreferenceHelper", "loadPenTypePreference => $preferenceType")
                val defaultDataHolder = preferenceHelper.penTypes
                // Falls back to the first type when no id matches the stored int; for example,
                // stored 7 with ids 1 and 2 gives type 1, and an empty list makes first() throw.
                val preferenceValue = defaultDataHolder.types.firstOrNull { it.id == preferenceType } ?: defaultDataHolder.types.first()
                BehaviorSubject.createDefault(preferenceValue)
            }
            else -> BehaviorSubject.createDefault((target as InitialValueProvider).getInitialValue())
        }
    }

    override fun invoke(): Any? {
        return when (a) {
            0 -> {
                val owner = b as m0_2
                val initializers = ArrayList<w0.f_2>()
                initializers.add(w0.f_2(SavedStateHandlesVM::class.java))
                val providerFactory = w0.c_2(*initializers.toTypedArray())
                androidx.activity.result.d_2(owner, providerFactory)
                    .f(SavedStateHandlesVM::class.java, "androidx.lifecycle.internal.SavedStateHandlesVM") as SavedStateHandlesVM
            }
            // Mode 1 and every other value both go through a(), which itself tells mode 1 apart
            // from the rest.
            1 -> a()
            else -> a()
        }
    }
}
