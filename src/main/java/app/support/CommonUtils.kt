/*
 * Gathers static helpers in a companion object: a saturating atomic counter update, duration
 * formatting, preference reads and writes, a range search over a sorted array, Parcel field
 * writers, character and clamping checks, and colour constants and conversions. The framed Parcel
 * writers share one scheme. beginObjectHeader writes a header int and a zero placeholder and
 * returns the position after them, and endObjectHeader later overwrites that placeholder with the
 * byte count written since. Each begin must be closed by its end on the same Parcel. Preference
 * helpers use the default SharedPreferences, while traffic counters go to a separate private file.
 */
package app.support

import analytics.AnalyticsInstance
import app.presenter.EventType
import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent

import androidx.preference.PreferenceManager

import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

abstract class CommonUtils {

    init {
        AtomicReference<Any?>()
    }

    /**
     * Subclasses supply how a LifecycleObserver is attached and detached; nothing in this class
     * calls these two.
     */
    abstract fun addObserver(observer: androidx.lifecycle.LifecycleObserver)
    abstract fun removeObserver(observer: androidx.lifecycle.LifecycleObserver)

    companion object {

        // Process-wide mutable slot that stays null until some caller assigns it, so readers must
        // handle null.
        @JvmField
        var analyticsInstance: AnalyticsInstance? = null

        // Posts to the default EventBus, so only subscribers registered on that default instance
        // receive the event.
        @JvmStatic
        fun postEvent(event: EventType) {
            EventBus.getDefault().post(event)
        }

        // Adds amount with a compare-and-set retry loop that saturates at Long.MAX_VALUE: once the
        // counter holds MAX_VALUE it never changes, and a sum that wraps negative is stored as
        // MAX_VALUE. For example 5 plus 3 stores 8, while (MAX_VALUE - 1) plus 5 wraps below zero
        // and stores MAX_VALUE.
        @JvmStatic
        fun addRequested(al: AtomicLong, amount: Long) {
            while (true) {
                val current = al.get()
                var updated = Long.MAX_VALUE
                if (current == Long.MAX_VALUE) {
                    return
                }
                val sum = current + amount
                if (sum >= 0) {
                    updated = sum
                }
                // If another thread changed the value between get and compareAndSet, the swap
                // fails and the loop rereads and retries, so no concurrent addition is lost.
                if (al.compareAndSet(current, updated)) {
                    return
                }
            }
        }

        // Delegates to Kotlin's lazy in its default synchronized mode, so concurrent first reads
        // share one initialization guarded by a lock.
        @JvmStatic
        fun <T> lazy(initializer: () -> T): Lazy<T> {
            return kotlin.lazy(initializer)
        }

        // The result is a view, so later changes made through builder still show up in it.
        @JvmStatic
        fun <E> sealBuilder(builder: MutableList<E>): List<E> {
            // The built list is handed on read-only.
            return java.util.Collections.unmodifiableList(builder)
        }

        // Adds bytes to a running total in a private preferences file: type 1 goes to wifi_used,
        // type 0 to data_used, and any other type is ignored.
        @JvmStatic
        fun addTrafficUsage(context: Context, type: Int, bytes: Int) {
            val sharedPreferences = context.getSharedPreferences(
                "SamsungAnalyticsPrefs",
                Context.MODE_PRIVATE
            )
            if (type == 1) {
                val wifiUsed = sharedPreferences.getInt("wifi_used", 0)
                sharedPreferences.edit().putInt("wifi_used", wifiUsed + bytes)
                    .apply()
            } else if (type == 0) {
                val dataUsed = context.getSharedPreferences(
                    "SamsungAnalyticsPrefs",
                    Context.MODE_PRIVATE
                ).getInt("data_used", 0)
                sharedPreferences.edit().putInt("data_used", dataUsed + bytes)
                    .apply()
            }
        }

        // Splits seconds into zero-padded hours, minutes and seconds; hours do not wrap, so 3725
        // gives 01:02:05 and 90000 gives 25:00:00.
        @JvmStatic
        fun formatHoursMinutesSeconds(length: Int): String {
            val hours = length / 3600
            val minutes = length / 60 % 60
            val seconds = length % 60
            return String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                hours,
                minutes,
                seconds
            )
        }

        // Below one hour the hour field is dropped, so 125 gives 02:05, while 3600 and above use
        // the three-field form.
        @JvmStatic
        fun formatDuration(length: Int): String {
            val text: String
            if (length >= 3600) {
                text = formatHoursMinutesSeconds(length)
            } else {
                val minutes = length / 60 % 60
                val seconds = length % 60
                text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
            }
            return text
        }

        // The preference getters read the default SharedPreferences and return the given default
        // when the key is absent.
        @JvmStatic
        fun getPrefString(context: Context, key: String, default: String?): String? {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, default)
        }

        // Unlike its siblings, this takes the default first and the context second, and putPrefInt
        // likewise takes the value first.
        @JvmStatic
        fun getPrefInt(default: Int, context: Context, key: String): Int =
            PreferenceManager.getDefaultSharedPreferences(context).getInt(key, default)

        @JvmStatic
        fun getPrefBoolean(context: Context, key: String, default: Boolean): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, default)
        }

        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        @JvmStatic
        fun putPrefInt(value: Int, context: Context, key: String) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putInt(key, value)
            editor.apply()
        }

        @JvmStatic
        fun putPrefString(context: Context, key: String, value: String?) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putString(key, value)
            editor.apply()
        }

        @JvmStatic
        fun putPrefBoolean(context: Context, key: String, value: Boolean) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        // True only when every bit of source is set in the event's source, so a combined mask
        // needs all its bits rather than any one.
        @JvmStatic
        fun hasSource(event: MotionEvent, source: Int): Boolean {
            return (event.source and source) == source
        }

        // Returns the index k with values[k] <= value < values[k+1] within ascending
        // values[0..lastIndex], -1 when value is below values[0], and lastIndex when value is at
        // or above values[lastIndex]. With values 0, 10, 20, 30 and lastIndex 3, value 15 probes
        // mid 1, finds 10 <= 15 < 20 and returns 1; value 30 returns 3 and -5 returns -1.
        @JvmStatic
        fun binarySearchRange(values: DoubleArray, lastIndex: Int, value: Double): Int {
            // A negative lastIndex is rejected here; an empty array instead fails on the values[0]
            // read below.
            if (lastIndex + 0 < 0) {
                throw IllegalArgumentException("The ending index must be greater than or equal to the starting index")
            }
            if (value < values[0]) {
                return -1
            } else if (value >= values[lastIndex]) {
                return 0 + lastIndex
            } else {
                var mid: Int = (0 + lastIndex) / 2
                var start = 0
                var end = lastIndex
                while (true) {
                    val current = values[mid]
                    if (value < current || value >= values[mid + 1]) {
                        if (start != end) {
                            // A value below values[mid] pulls the upper bound to mid - 1;
                            // otherwise the lower bound moves past mid, and the next probe is the
                            // midpoint of the new bounds.
                            if (value < current) {
                                mid--
                                end = mid
                            } else {
                                start = mid + 1
                            }
                            mid = (start + end) / 2
                        } else {
                            // Bounds that meet without a bracketing pair end the search with
                            // IllegalStateException instead of a return.
                            throw IllegalStateException()
                        }
                    } else {
                        return mid - 0
                    }
                }
            }
        }

        // Combines field id i with the constant into one header int, writes a zero placeholder,
        // and returns the position right after it, which endObjectHeader needs.
        @JvmStatic
        fun beginObjectHeader(i: Int, parcel: Parcel): Int {
            parcel.writeInt(-65536 or i)
            parcel.writeInt(0)
            return parcel.dataPosition()
        }

        // Counts the bytes from position i to the current position and writes that count 4 bytes
        // before i, over the placeholder, then restores the end position. If begin returned 8 and
        // 20 bytes followed, 20 is stored at position 4.
        @JvmStatic
        fun endObjectHeader(i: Int, parcel: Parcel) {
            val dataPosition = parcel.dataPosition()
            parcel.setDataPosition(i - 4)
            parcel.writeInt(dataPosition - i)
            parcel.setDataPosition(dataPosition)
        }

        // Writes a placeholder int, then the parcelable, then steps back to replace the
        // placeholder with the parcelable's byte length, so readers see a length before each
        // element.
        @JvmStatic
        fun writeParcelableWithLength(
            parcel: Parcel,
            parcelable: Parcelable,
            flags: Int
        ) {
            val dataPosition = parcel.dataPosition()
            parcel.writeInt(1)
            val dataPosition2 = parcel.dataPosition()
            parcelable.writeToParcel(parcel, flags)
            val dataPosition3 = parcel.dataPosition()
            parcel.setDataPosition(dataPosition)
            parcel.writeInt(dataPosition3 - dataPosition2)
            parcel.setDataPosition(dataPosition3)
        }

        // A null string writes nothing, so the field is absent rather than framed empty;
        // writeBinder and writeParcelable skip null the same way.
        @JvmStatic
        fun writeString(parcel: Parcel, i: Int, s: String?) {
            if (s == null) return
            val beginObjectHeader = beginObjectHeader(i, parcel)
            parcel.writeString(s)
            endObjectHeader(beginObjectHeader, parcel)
        }

        // True when i2 is 1 or 2, or i2 is 4 while i is not 2, or the same test holds for i3
        // against i1; for example i2 = 4 with i = 2 gives false unless the i3 side matches.
        @JvmStatic
        fun shouldOverflow(i: Int, i1: Int, i2: Int, i3: Int): Boolean {
            return (((i2 == 1 || i2 == 2) || (i2 == 4 && i != 2)) || ((i3 == 1 || i3 == 2) || (i3 == 4 && i1 != 2)))
        }

        @JvmStatic
        fun writeBinder(parcel: Parcel, i: Int, iBinder: IBinder?) {
            if (iBinder == null) {
                return
            }
            val beginObjectHeader = beginObjectHeader(i, parcel)
            parcel.writeStrongBinder(iBinder)
            endObjectHeader(beginObjectHeader, parcel)
        }

        // Frames the whole array under one header: the element count, then for each slot 0 for
        // null or a length-prefixed parcelable.
        @JvmStatic
        fun writeParcelableArray(parcel: Parcel, i: Int, array: Array<out Parcelable?>?, flags: Int) {
            if (array == null) return
            val beginObjectHeader = beginObjectHeader(i, parcel)
            val length = array.size
            parcel.writeInt(length)
            for (parcelable in array) {
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    writeParcelableWithLength(parcel, parcelable, flags)
                }
            }
            endObjectHeader(beginObjectHeader, parcel)
        }

        @JvmStatic
        fun <T> writeParcelableList(parcel: Parcel, i: Int, list: MutableList<T?>?) {
            if (list == null) {
                return
            }
            val beginObjectHeader = beginObjectHeader(i, parcel)
            val size = list.size
            parcel.writeInt(size)
            for (parcelable in list) {
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    // Each non-null element is cast to Parcelable and written with flags 0; an
                    // element of another type throws ClassCastException.
                    writeParcelableWithLength(parcel, parcelable as Parcelable, 0)
                }
            }
            endObjectHeader(beginObjectHeader, parcel)
        }

        // Unlike the framed writers, this writes no placeholder: the header int is followed
        // directly by the value, as in writeLong and writeBoolean, which stores true as 1 and
        // false as 0.
        @JvmStatic
        fun writeInt(parcel: Parcel, i: Int, i2: Int) {
            parcel.writeInt(262144 or i)
            parcel.writeInt(i2)
        }

        @JvmStatic
        fun writeParcelable(parcel: Parcel, i: Int, parcelable: Parcelable?, flags: Int) {
            if (parcelable == null) {
                return
            }
            val beginObjectHeader = beginObjectHeader(i, parcel)
            parcelable.writeToParcel(parcel, flags)
            endObjectHeader(beginObjectHeader, parcel)
        }

        @JvmStatic
        fun writeLong(parcel: Parcel, i: Int, j: Long) {
            parcel.writeInt(524288 or i)
            parcel.writeLong(j)
        }

        @JvmStatic
        fun writeBoolean(parcel: Parcel, i: Int, z: Boolean) {
            parcel.writeInt(262144 or i)
            parcel.writeInt(if (z) 1 else 0)
        }

        // An exact match returns at once and z false makes the test case-sensitive; otherwise the
        // characters match if their uppercase forms match, or failing that the lowercase forms of
        // those uppercase forms, which covers letters whose case mappings are not one-to-one.
        @JvmStatic
        fun charEquals(c1: Char, c2: Char, z: Boolean): Boolean
        {
            if (c1 == c2) return true
            if (!z) return false
            val upperC1 = Character.toUpperCase(c1)
            val upperC2 = Character.toUpperCase(c2)

            if (upperC1 != upperC2) {
                return Character.toLowerCase(upperC1) == Character.toLowerCase(upperC2)
            }
            return true
        }

        // For example clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int
        {
            return when {
                value < min -> min
                value > max -> max
                else -> value
            }
        }

        // Applies the sRGB transfer curve to an 8-bit channel and scales to 0..100: channel 0
        // gives 0, channel 255 gives f = 1 and so 100, and values at or below the 0.04045
        // threshold use the linear segment f / 12.92.
        @JvmStatic
        fun channelToLuminance(channel: Int): Float {
            val f = channel / 255.0f
            val luminance = if (f <= 0.04045f) f / 12.92f else Math.pow(((f + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
            return luminance * 100.0f
        }

        // Turns lightness 50 back into relative luminance with the CIELAB inverse: (66 / 116)
        // cubed is about 0.184, so the result is about 18.4.
        @JvmStatic
        fun midGrayLuminance(): Float {
            return Math.pow((50.0f + 16.0) / 116.0, 3.0).toFloat() * 100.0f
        }

        // Resolves attr against a fixed platform style and returns its resource id, or -1 when the
        // attribute holds no resource.
        @JvmStatic
        fun resolveAttrResourceId(context: Context, attr: Int): Int
        {
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            val value: Int = array.getResourceId(0, -1)
            // The value is read out first because the TypedArray must not be used after recycle.
            array.recycle()
            return value
        }

        @JvmStatic
        fun requireArgument(message: String, condition: Boolean)
        {
            // The message parameter comes before the condition, the reverse of requireNotNull's
            // order.
            if (!condition) throw IllegalArgumentException(message)
        }

        @JvmStatic
        fun requireNonNegative(i: Int)
        {
            if (i < 0) throw IllegalArgumentException()
        }

        @JvmStatic
        fun requireNotNull(o: Any?, message: String)
        {
            if (o == null) throw NullPointerException(message)
        }

        // A no-break space is a Unicode space character but not Java whitespace, while a tab is
        // whitespace but not a space character, so both checks are needed to accept either.
        @JvmStatic
        fun isSpaceLike(c1: Char) = Character.isWhitespace(c1) || Character.isSpaceChar(c1)

        @JvmField
        val whitePoint = floatArrayOf(95.047f, 100.0f, 108.883f)
        @JvmField
        val rgbToXyzMatrix = arrayOf(
            floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
            floatArrayOf(0.2126f, 0.7152f, 0.0722f),
            floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f))
        @JvmField
        val cat02Matrix = arrayOf(
            floatArrayOf(0.401288f, 0.650173f, -0.051461f),
            floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
            floatArrayOf(-0.002079f, 0.048952f, 0.953127f))
        @JvmField
        val cat02InverseMatrix = arrayOf(
            floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
            floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
            floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f))

        @JvmField
        val interpolatorNames = arrayOf("standard", "accelerate", "decelerate", "linear")


    }
}
