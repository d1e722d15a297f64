/*
 * Function whose mode picks one of three jobs: create a grid item holder, join two strings through
 * AppUtils, or cut an inclusive IntRange out of a CharSequence.
 */
package app.grid

import app.beltetra.AppUtils

// Serves several roles, picked by [mode].
class ModeFunction(
	private val mode: Int,
	private val target: Any
) : Function1<Any, Any> {
	override fun invoke(value: Any): Any {
		when(mode) {
			0 -> {
				(value as Number).toInt()
				return (target as GridPagerAdapter).createItemHolder(target.recyclerView!!)
			}
			1 -> {
				val sb = StringBuilder()
				return AppUtils.appendTwo(sb, target as String, value as String)
			}
			else -> {
				value as IntRange
				// subSequence takes an exclusive end, so 2..4 on "abcdef" gives "cde".
				return (target as CharSequence).subSequence(value.first, value.endInclusive + 1).toString()
			}
		}
	}
}
