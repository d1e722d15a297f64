package app.support

import analytics.AnalyticsConfig
import analytics.AnalyticsInstance
import android.app.AppOpsManager
import app.presenter.EventType
import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View

import appops.AppOpsCompat
import appops.AppOpsCompatApi29
import bufferutil.Buffers
import builders.CollectionBuilder
import app.fonts.ResultCallback

import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout

import coroutinecontext.ContextElement
import coroutinecontext.ContextKey
import coroutinecontext.Continuation
import coroutinecontext.CoroutineContext
import coroutinecontext.EmptyContext
import coroutineframes.ModuleNameCache
import coroutineframes.StackFrame
import coroutines.Job
import coroutines.JobCancelledException
import coroutines.JobSupport
import coroutines.UndispatchedMarker
import device.DeviceInfo
import dispatch.StreamOrientationReader
import drawablecompat.DrawableTint
import functions.Producer
import graphicscompat.ColorConversion
import graphicscompat.FileDescriptorCompat
import grouping.WidgetGroup
import http.Url
import imageparse.HeaderParser
import imageparse.OrientationReader
import imagepool.ByteArrayPool
import imagestream.BufferedMarkStream
import lazyinit.SynchronizedLazy
import logging.EmojiTable
import objects.ObjectsCompat
import plugins.ErrorPlugins
import policy.ActionQueueTask
import androidx.preference.PreferenceManager
import reactive.Subscriber
import reactiveutil.ErrorCollector
import recycler.LayoutManagerBase
import recycler.OrientationMetrics
import recycler.RecyclerState
import com.bumptech.glide.DrawableUtils
import secrets.HashSalt
import shape.CutCorner
import shape.EdgeStyle
import shape.RoundedCorner
import shape.ShapeDrawable
import tasks.TaskQueue
import viewcompat.ViewAccessibilityCompat
import viewcompat.ViewClickCompat
import viewcompat.ViewCompatState
import viewcompat.ViewElevationCompat
import widgets.Guideline
import widgets.HelperWidget
import widgets.Widget

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

abstract class CommonUtils {

    init {
        AtomicReference<Any?>()
    }

    abstract fun addObserver(observer: androidx.lifecycle.LifecycleObserver)
    abstract fun removeObserver(observer: androidx.lifecycle.LifecycleObserver)

    companion object {

        @JvmField
        var sPool: Segment? = null
        @JvmField
        var poolSize: Long = 0
        @JvmField
        var analyticsInstance: AnalyticsInstance? = null

        @JvmStatic
        fun minusKey(context: ContextElement, key: ContextKey): CoroutineContext {
            DrawableUtils.checkParameterNotNull(key, "key")
            // A context of just this element becomes empty when its own key is removed; any other
            // key leaves it unchanged.
            return if (DrawableUtils.areEqual(context.key, key)) EmptyContext.instance else context
        }

        @JvmStatic
        fun drainOnce(subscriber: Subscriber, integer: AtomicInteger, errors: ErrorCollector) {
            // Only the first caller to increment the counter delivers the terminal signal; later
            // callers see a nonzero count.
            if (integer.getAndIncrement() == 0) {
                errors.terminate(subscriber)
            }
        }

        @JvmStatic
        fun drainIfError(subscriber: Subscriber, e: Throwable, integer: AtomicInteger, errors: ErrorCollector) {
            // The error is only delivered if it was recorded and no emission is in progress.
            if (errors.tryAddError(e) && integer.getAndIncrement() == 0) {
                errors.terminate(subscriber)
            }
        }

        @JvmStatic
        fun emitSerial(subscriber: Subscriber, o: Any?, integer: AtomicInteger, errors: ErrorCollector) {
            // The counter guards onNext: only the caller that moves it from 0 to 1 emits, so
            // emissions never overlap.
            if (integer.get() == 0) {
                if (integer.compareAndSet(0, 1)) {
                    subscriber.onNext(o)
                    // A nonzero result means a terminal signal arrived during onNext; this thread
                    // then delivers it.
                    if (integer.decrementAndGet() != 0) {
                        errors.terminate(subscriber)
                    }
                }
            }
        }

        @JvmStatic
        fun updateIconInteraction(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            // Read only so that the view-compat class state gets initialized
            val animatorMap = ViewCompatState.animatorMap
            val hasClickListeners = ViewClickCompat.hasOnClickListeners(button)
            val hasLongClickListener = listener != null
            // The button takes focus when it has either listener, but is only clickable and
            // pressable with click listeners.
            val focusable = hasClickListeners || hasLongClickListener
            button.isFocusable = focusable
            button.isClickable = hasClickListeners
            button.isPressable = hasClickListeners
            button.isLongClickable = hasLongClickListener
            // 1 marks the button important for accessibility and 2 not important, so it is hidden
            // when it cannot be used.
            val importance = if (!focusable) 2 else 1
            ViewAccessibilityCompat.setImportantForAccessibility(button, importance)
        }

        @JvmStatic
        fun postEvent(event: EventType) {
            EventBus.getDefault().post(event)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun getOrientation(pool: ByteArrayPool, stream: InputStream?, list: List<HeaderParser>): Int {
            var stream = stream
            if (stream == null) return -1

            // Parsers read from the start and the stream is reset between them, which needs mark
            // support; other streams are wrapped.
            if (!stream.markSupported()) {
                stream = BufferedMarkStream(stream, pool)
            }

            // The 5 MiB mark limit bounds how far the parsers may read and still reset.
            stream.mark(5 * 1024 * 1024)
            val orientation = runParsers(list, StreamOrientationReader(stream, 12, pool))
            return orientation
        }

        @JvmStatic
        @Throws(IOException::class)
        fun runParsers(list: List<HeaderParser>, reader: OrientationReader): Int {
            val size = list.size
            // Parsers are tried in list order; the first result other than -1 wins, and -1 means
            // no parser knew the orientation.
            for (i in 0 until size) {
                val orientation = reader.read(list[i])
                if (orientation != -1) {
                    return orientation
                }
            }
            return -1
        }

        @JvmStatic
        fun updateOffsetFromParents(view: View, drawable: ShapeDrawable) {
            val overlay = drawable.state.overlayProvider
            if (overlay != null && overlay.enabled) {
                var parent = view.parent
                var elevation = 0.0f
                // Elevations of all View ancestors are summed.
                while (parent is View) {
                    // Read only so that the view-compat class state gets initialized
                    val animatorMap = ViewCompatState.animatorMap
                    elevation += ViewElevationCompat.getElevation(parent)
                    parent = parent.parent
                }
                val state = drawable.state
                // The drawable is only updated when the sum changed, which avoids redundant
                // elevation updates.
                if (state.parentElevation != elevation) {
                    state.parentElevation = elevation
                    drawable.updateElevation()
                }
            }
        }

        @JvmStatic
        fun mapUriToBuffer(context: Context, uri: Uri): MappedByteBuffer? {
            val contentResolver = context.contentResolver
            try {
                val parcelFileDescriptor = FileDescriptorCompat.openFileDescriptor(contentResolver, uri, "r", null)
                    ?: return null

                // The mapping stays valid after the descriptor and channel are closed by use; a
                // missing descriptor or any I/O failure yields null.
                parcelFileDescriptor.use { descriptor ->
                    FileInputStream(descriptor.fileDescriptor).use { inputStream ->
                        val fileChannel = inputStream.channel
                        val size = fileChannel.size()
                        val mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                        return mappedByteBuffer
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        @JvmStatic
        fun sha256(s: String?): String? {
            // A null input gives null, as does a missing SHA-256 provider.
            if (s == null) {
                return null
            }
            return try {
                val instance = MessageDigest.getInstance("SHA-256")
                instance.update(s.toByteArray(StandardCharsets.UTF_8))
                // %064x pads with leading zeros to a full 64 hex digits; sign 1 keeps the value
                // non-negative.
                String.format(Locale.US, "%064x", BigInteger(1, instance.digest()))
            } catch (e: NoSuchAlgorithmException) {
                EmojiTable.logError("failed to hash : " + e.message)
                null
            }
        }

        @JvmStatic
        fun subtractRequested(al: AtomicLong, amount: Long) {
            while (true) {
                val current = al.get()
                // An unbounded request (Long.MAX_VALUE) is never counted down.
                if (current == Long.MAX_VALUE) {
                    return
                }
                var remaining = current - amount
                // Producing more than was requested is reported as an error and the count is
                // clamped to zero, never left negative.
                if (remaining < 0) {
                    ErrorPlugins.onError(IllegalStateException("More produced than requested: $remaining"))
                    remaining = 0
                }
                // Retries from a fresh read whenever another thread changed the value between get
                // and compareAndSet.
                if (al.compareAndSet(current, remaining)) {
                    return
                }
            }
        }

        @JvmStatic
        fun addRequested(al: AtomicLong, amount: Long) {
            while (true) {
                val current = al.get()
                // Long.MAX_VALUE means an unbounded request and is never changed; a sum that
                // overflows past it saturates to Long.MAX_VALUE instead of wrapping negative.
                var updated = Long.MAX_VALUE
                if (current == Long.MAX_VALUE) {
                    return
                }
                val sum = current + amount
                if (sum >= 0) {
                    updated = sum
                }
                if (al.compareAndSet(current, updated)) {
                    return
                }
            }
        }

        @JvmStatic
        fun lazy(initializer: Producer): SynchronizedLazy {
            DrawableUtils.checkParameterNotNull(initializer, "initializer")
            return SynchronizedLazy(initializer)
        }

        @JvmStatic
        fun getSystemProperty(key: String): String? {
            // The property class is reached by reflection; any failure is logged and yields ""
            // rather than throwing.
            return try {
                val clazz = Class.forName("android.os.SystemProperties")
                val methodGet = clazz.getMethod("get", *arrayOf<Class<*>>(String::class.java))
                methodGet.invoke(null, *arrayOf<Any>(key)) as String?
            } catch (e: Exception) {
                val message = "failed to get system properties : " + key + ", error : " + e.message
                EmojiTable.logWarning(message)
                ""
            }
        }

        @JvmStatic
        fun sealBuilder(builder: CollectionBuilder): CollectionBuilder {
            // A builder backed by another collection cannot be sealed.
            if (builder.backing != null) {
                throw IllegalStateException()
            }
            builder.checkIsMutable()
            builder.isReadOnly = true
            return builder
        }

        @JvmStatic
        fun cancel(context: CoroutineContext, cause: CancellationException?) {
            // A context without a Job is left untouched; without a cause a default cancellation
            // exception naming the job is used.
            val job = context[Job]
            if (job != null) {
                val jobSupport = job as JobSupport
                jobSupport.cancelWith(cause ?: JobCancelledException(jobSupport.cancellationMessage(), null, jobSupport))
            }
        }

        @JvmStatic
        fun requestPath(url: Url): String {
            val path = url.encodedPath()
            val query = url.encodedQuery()
            // For path "/a" and query "x=1" this gives "/a?x=1"; without a query only the path.
            return if (query != null) "$path?$query" else path
        }

        @JvmStatic
        fun addTrafficUsage(context: Context, type: Int, bytes: Int) {
            val sharedPreferences = context.getSharedPreferences(
                "SamsungAnalyticsPrefs",
                Context.MODE_PRIVATE
            )
            // Type 1 adds to wifi usage and type 0 to data usage; any other type records nothing.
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

        @JvmStatic
        fun buildPolicyClient(
            context: Context,
            config: AnalyticsConfig,
            queue: TaskQueue,
            deviceInfo: DeviceInfo,
            callback: ResultCallback
        ) {
            // substring(0, 7) requires a tracking id of at least 7 characters; a shorter one
            // throws.
            val message = "Build policy client, trid: " + config.trackingId.substring(
                0,
                7
            ) + ", uv: " + config.userVersion
            EmojiTable.logDebug(message)

            val sharedPreferences = context.getSharedPreferences(
                "SamsungAnalyticsPrefs",
                Context.MODE_PRIVATE
            )
            val params = HashMap<String, String?>()
            params["pkn"] = context.packageName
            params["dm"] = deviceInfo.deviceModel as String?
            if (!TextUtils.isEmpty(deviceInfo.mcc as String?)) {
                params["mcc"] = deviceInfo.mcc as String?
            }
            if (!TextUtils.isEmpty(deviceInfo.mnc as String?)) {
                params["mnc"] = deviceInfo.mnc as String?
            }
            params["uv"] = config.userVersion
            params["sv"] = "6.05.069"
            params["tid"] = config.trackingId
            val timestamp = System.currentTimeMillis().toString()
            params["ts"] = timestamp
            // The hash covers the same timestamp sent as ts, so both come from the one value read
            // above.
            params["hc"] = sha256(config.trackingId + timestamp + HashSalt.value)
            // getSystemProperty returns "" on failure, so the isEmpty checks skip both missing and
            // unreadable properties.
            val salesCode = getSystemProperty("ro.csc.sales_code")
            if (!TextUtils.isEmpty(salesCode)) {
                params["csc"] = salesCode
            }
            val countryCode = getSystemProperty("ro.csc.countryiso_code")
            if (!TextUtils.isEmpty(countryCode)) {
                params["cc"] = countryCode
            }
            queue.enqueue(ActionQueueTask(params, sharedPreferences, callback))
        }

        @JvmStatic
        fun createInitialState(): EdgeStyle = EdgeStyle(0, 0)

        @JvmStatic
        fun recycleObject(segment: Segment) {
            // Only a segment unlinked from any list may be pooled, since next is reused as the
            // pool link.
            if (segment.next != null || segment.prev != null) {
                throw IllegalArgumentException()
            }
            // Shared segments are not pooled, because their data may still be read through another
            // segment.
            if (segment.shared) {
                return
            }
            synchronized(CommonUtils::class.java) {
                val size = poolSize + 8192
                if (size > 64 * 1024) {
                    return
                }
                // The pool cap is 64 * 1024 bytes at 8192 per segment, so at most 8 segments are
                // kept; segments past that are left to the garbage collector.
                poolSize = size
                segment.next = sPool
                // pos and limit are reset so a reused segment starts empty.
                segment.limit = 0
                segment.pos = 0
                sPool = segment
            }
        }

        @JvmStatic
        fun formatHoursMinutesSeconds(length: Int): String {
            // 3725 seconds give "01:02:05"; the default locale decides the digits.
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

        @JvmStatic
        fun formatDuration(length: Int): String {
            val text: String
            // Under an hour only minutes and seconds are shown: 125 gives "02:05".
            if (length >= 3600) {
                text = formatHoursMinutesSeconds(length)
            } else {
                val minutes = length / 60 % 60
                val seconds = length % 60
                text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
            }
            return text
        }

        @JvmStatic
        @Throws(IOException::class)
        fun getImageTypeFromBuffer(buffer: ByteBuffer?, list: List<HeaderParser>): ImageType {
            if (buffer == null) {
                return ImageType.UNKNOWN
            }
            val size = list.size
            for (i in 0 until size) {
                val parser = list[i]
                val imageType = try {
                    parser.typeFromBuffer(buffer)
                } finally {
                    // Rewinding in finally gives every parser the buffer from its start, even
                    // after one throws.
                    Buffers.rewind(buffer)
                }
                if (imageType != ImageType.UNKNOWN) {
                    return imageType
                }
            }
            return ImageType.UNKNOWN
        }

        @JvmStatic
        @Throws(IOException::class)
        fun getImageTypeFromStream(pool: ByteArrayPool, stream: InputStream?, list: List<HeaderParser>): ImageType {
            if (stream == null) {
                return ImageType.UNKNOWN
            }
            var stream = stream
            if (!stream.markSupported()) {
                stream = BufferedMarkStream(stream, pool)
            }
            // 5242880 is 5 MiB, the same limit used for orientation.
            stream.mark(5242880)
            val size = list.size
            for (i in 0 until size) {
                val parser = list[i]
                val imageType = try {
                    parser.typeFromStream(stream)
                } finally {
                    // Resetting in finally returns the stream to the mark for the next parser,
                    // even after one throws.
                    stream.reset()
                }
                if (imageType != ImageType.UNKNOWN) {
                    return imageType
                }
            }
            return ImageType.UNKNOWN
        }

        @JvmStatic
        fun getPrefString(context: Context, key: String, default: String?): String? {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, default)
        }

        @JvmStatic
        fun getPrefInt(default: Int, context: Context, key: String): Int =
            PreferenceManager.getDefaultSharedPreferences(context).getInt(key, default)

        @JvmStatic
        fun getPrefBoolean(context: Context, key: String, default: Boolean): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, default)
        }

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

        @JvmStatic
        fun hasSource(event: MotionEvent, source: Int): Boolean {
            // Every bit of source must be set, not just one of them.
            return (event.source and source) == source
        }

        @JvmStatic
        fun binarySearchRange(values: DoubleArray, lastIndex: Int, value: Double): Int {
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
                            if (value < current) {
                                mid--
                                end = mid
                            } else {
                                start = mid + 1
                            }
                            mid = (start + end) / 2
                        } else {
                            // Start meeting end without a matching interval means values were not
                            // sorted ascending.
                            throw IllegalStateException()
                        }
                    } else {
                        return mid - 0
                    }
                }
            }
        }

        @JvmStatic
        fun beginObjectHeader(i: Int, parcel: Parcel): Int {
            // The high 16 bits all set mark a header whose length comes in the next int; the low
            // bits hold the field id i. The 0 written after it is a placeholder that
            // endObjectHeader fills in.
            parcel.writeInt(-65536 or i)
            parcel.writeInt(0)
            return parcel.dataPosition()
        }

        @JvmStatic
        fun endObjectHeader(i: Int, parcel: Parcel) {
            val dataPosition = parcel.dataPosition()
            parcel.setDataPosition(i - 4)
            parcel.writeInt(dataPosition - i)
            parcel.setDataPosition(dataPosition)
        }

        @JvmStatic
        fun writeParcelableWithLength(
            parcel: Parcel,
            parcelable: Parcelable,
            flags: Int
        ) {
            val dataPosition = parcel.dataPosition()
            // The 1 only reserves a slot; it is overwritten with the byte length of the written
            // parcelable, so a reader can skip it.
            parcel.writeInt(1)
            val dataPosition2 = parcel.dataPosition()
            parcelable.writeToParcel(parcel, flags)
            val dataPosition3 = parcel.dataPosition()
            parcel.setDataPosition(dataPosition)
            parcel.writeInt(dataPosition3 - dataPosition2)
            parcel.setDataPosition(dataPosition3)
        }

        @JvmStatic
        fun writeString(parcel: Parcel, i: Int, s: String?) {
            // A null string writes nothing at all, so the field is simply absent from the parcel.
            if (s == null) return
            val beginObjectHeader = beginObjectHeader(i, parcel)
            parcel.writeString(s)
            endObjectHeader(beginObjectHeader, parcel)
        }

        @JvmStatic
        fun findOrCreateWidgetGroup(widget: Widget, i: Int, list: ArrayList<WidgetGroup>, group: WidgetGroup?): WidgetGroup? {
            var group = group
            val groupId = if (i == 0) widget.horizontalGroupId else widget.verticalGroupId

            // A group id of -1 means no group. If the widget already belongs to a group other than
            // the one passed in, the passed group is merged into it and removed from the list.
            if (groupId == -1 || (group != null && groupId == group.id)) {
                if (groupId != -1) {
                    return group
                }
            } else {
                var index = 0
                while (index < list.size) {
                    val candidate = list[index]
                    if (candidate.id == groupId) {
                        if (group != null) {
                            group.moveTo(i, candidate)
                            list.remove(group)
                        }
                        group = candidate
                        break
                    }
                    index++
                }
            }

            if (group == null) {
                // A helper widget without its own group joins the group of its first child that
                // has one for this direction.
                if (widget is HelperWidget) {
                    val helper = widget
                    var foundId = -1
                    var index = 0
                    while (index < helper.widgetCount) {
                        val child = helper.widgets[index]
                        if (i == 0 && child.horizontalGroupId != -1) {
                            foundId = child.horizontalGroupId
                            break
                        }
                        if (i == 1 && child.verticalGroupId != -1) {
                            foundId = child.verticalGroupId
                            break
                        }
                        index++
                    }
                    if (foundId != -1) {
                        var listIndex = 0
                        while (listIndex < list.size) {
                            val candidate = list[listIndex]
                            if (candidate.id == foundId) {
                                group = candidate
                                break
                            }
                            listIndex++
                        }
                    }
                }
                if (group == null) {
                    group = WidgetGroup(i)
                }
                list.add(group)
            }

            val members = group.widgets
            var added: Boolean = false

            // The membership check stops the recursive findDependents calls from visiting the same
            // widget twice.
            if (members.contains(widget)) {
                added = false
            } else {
                members.add(widget)
                added = true
            }

            if (added) {
                if (widget is Guideline) {
                    val guideline = widget
                    // A guideline constrains widgets along the axis opposite its orientation, so
                    // its dependents are searched in the other direction.
                    val constraintDirection = if (guideline.orientation == 0) 1 else 0
                    guideline.anchor.findDependents(constraintDirection, group, list)
                }
                // i == 0 is the horizontal direction (left and right anchors); any other value is
                // vertical, including the baseline.
                if (i == 0) {
                    val id = group.id
                    widget.horizontalGroupId = id
                    widget.leftAnchor.findDependents(i, group, list)
                    widget.rightAnchor.findDependents(i, group, list)
                } else {
                    val id = group.id
                    widget.verticalGroupId = id
                    widget.topAnchor.findDependents(i, group, list)
                    widget.bottomAnchor.findDependents(i, group, list)
                    widget.baselineAnchor.findDependents(i, group, list)
                }
                widget.centerAnchor.findDependents(i, group, list)
            }
            return group
        }

        @JvmStatic
        fun obtainPooled(): Segment {
            synchronized(CommonUtils::class.java) {
                val segment = sPool
                if (segment != null) {
                    sPool = segment.next
                    // Clears the pool link so the caller gets a standalone segment; with an empty
                    // pool a fresh Segment is made outside the lock.
                    segment.next = null
                    poolSize -= 8192
                    return segment
                }
            }
            return Segment()
        }

        @JvmStatic
        fun computeScrollExtent(
            state: RecyclerState,
            helper: OrientationMetrics,
            view: View?,
            view1: View?,
            layoutManager: LayoutManagerBase,
            smoothScroll: Boolean
        ): Int {
            // With no children, no items or a missing edge view every scroll value is 0.
            return if (layoutManager.childCount() == 0 || state.itemCount() == 0 || view == null || view1 == null) {
                0
            } else if (!smoothScroll) {
                Math.abs(LayoutManagerBase.positionOf(view) - LayoutManagerBase.positionOf(view1)) + 1
            } else {
                val extend = helper.decoratedEnd(view1) - helper.decoratedStart(view)
                Math.min(helper.totalSpace(), extend)
            }
        }

        @JvmStatic
        fun computeScrollPosition(
            state: RecyclerState,
            helper: OrientationMetrics,
            view: View?,
            view1: View?,
            layoutManager: LayoutManagerBase,
            smoothScroll: Boolean,
            reverseLayout: Boolean
        ): Int {
            return if (layoutManager.childCount() == 0 || state.itemCount() == 0 || view == null || view1 == null) {
                0
            } else {
                val min =
                    Math.min(LayoutManagerBase.positionOf(view), LayoutManagerBase.positionOf(view1))
                val max =
                    Math.max(LayoutManagerBase.positionOf(view), LayoutManagerBase.positionOf(view1))
                // In a reversed layout the items before are counted from the end: 10 items with
                // max position 7 give 2.
                val itemsBefore = if (reverseLayout) {
                    Math.max(0, state.itemCount() - max - 1)
                } else {
                    Math.max(0, min)
                }
                if (!smoothScroll) {
                    itemsBefore
                } else {
                    // Smooth scrolling scales itemsBefore by the average item size. A 300 px span
                    // over 3 items is 100 px each, so 5 items before give 500, plus the start
                    // padding minus the first view's start.
                    val laidOutArea = Math.abs(
                        helper.decoratedEnd(view1) - helper.decoratedStart(
                            view
                        )
                    ).toFloat()
                    val itemRange = Math.abs(
                        LayoutManagerBase.positionOf(view) - LayoutManagerBase.positionOf(
                            view1
                        )
                    ) + 1
                    val f = laidOutArea
                    val f2 = itemRange.toFloat()
                    Math.round(itemsBefore * (f / f2) + (helper.startAfterPadding() - helper.decoratedStart(view)))
                }
            }
        }

        @JvmStatic
        fun computeScrollRange(
            state: RecyclerState,
            helper: OrientationMetrics,
            view: View?,
            view1: View?,
            layoutManager: LayoutManagerBase,
            smoothScroll: Boolean
        ): Int {
            return if (layoutManager.childCount() == 0 || state.itemCount() == 0 || view == null || view1 == null) {
                0
            } else if (!smoothScroll) {
                state.itemCount()
            } else {
                ((helper.decoratedEnd(view1) - helper.decoratedStart(view)).toFloat() /
                        (Math.abs(LayoutManagerBase.positionOf(view) - LayoutManagerBase.positionOf(view1)) + 1) *
                        state.itemCount()).toInt()
            }
        }

        @JvmStatic
        fun shouldOverflow(i: Int, i1: Int, i2: Int, i3: Int): Boolean {
            return (((i2 == 1 || i2 == 2) || (i2 == 4 && i != 2)) || ((i3 == 1 || i3 == 2) || (i3 == 4 && i1 != 2)))
        }

        @JvmStatic
        fun unwindCallerFrames(continuation: Continuation, context: CoroutineContext) {
            if (continuation !is StackFrame) return
            if (context.get(UndispatchedMarker.key) == null) return

            var frame: StackFrame? = continuation
            do {
                frame = frame!!.callerFrame
            } while (frame != null)
        }

        @JvmStatic
        fun getMatchingElement(element: ContextElement, key: ContextKey): ContextElement? {
            DrawableUtils.checkParameterNotNull(key, "key")
            // Returns this element only when its key matches, otherwise null.
            return if (!DrawableUtils.areEqual(element.key, key)) null else element
        }

        @JvmStatic
        fun checkPermission(context: Context, permission: String): Int {
            val myPid = android.os.Process.myPid()
            val myUid = android.os.Process.myUid()
            var packageName: String? = context.packageName
            val checkPermission = context.checkPermission(permission, myPid, myUid)
            var result = -1
            if (checkPermission != -1) {
                val op = AppOpsCompat.permissionToOp(permission)
                if (op != null) {
                    // Without a package name the first package registered for this uid is used;
                    // none at all means denied (-1).
                    if (packageName == null) {
                        val packagesForUid = context.packageManager.getPackagesForUid(myUid)
                        if (packagesForUid == null || packagesForUid.size <= 0) {
                            return result
                        }
                        packageName = packagesForUid[0]
                    }
                    val currentUid = android.os.Process.myUid()
                    val currentPackageName = context.packageName
                    var mode: Int
                    // When checking for this app itself, the op is checked for the calling uid and
                    // then for this app's own op package; otherwise it is noted as a proxy op.
                    if (currentUid == myUid && ObjectsCompat.equals(currentPackageName, packageName)) {
                        val manager = AppOpsCompatApi29.getAppOpsManager(context)
                        mode = AppOpsCompatApi29.checkOpNoThrow(manager, op, Binder.getCallingUid(), packageName)
                        if (mode == 0) {
                            mode = AppOpsCompatApi29.checkOpNoThrow(
                                manager,
                                op,
                                myUid,
                                AppOpsCompatApi29.getOpPackageName(context)
                            )
                        }
                    } else {
                        mode = AppOpsCompat.noteProxyOpNoThrow(
                            AppOpsCompat.getSystemService(context, AppOpsManager::class.java),
                            op,
                            packageName
                        )
                    }
                    // Returns 0 when granted, -1 when the permission is denied and -2 when the
                    // permission is held but its app op is not allowed.
                    if (mode != 0) {
                        return -2
                    }
                }
                result = 0
            }
            return result
        }

        @JvmStatic
        fun writeBinder(parcel: Parcel, i: Int, iBinder: IBinder?) {
            // A null binder writes no header, so the field is absent.
            if (iBinder == null) {
                return
            }
            val beginObjectHeader = beginObjectHeader(i, parcel)
            parcel.writeStrongBinder(iBinder)
            endObjectHeader(beginObjectHeader, parcel)
        }

        @JvmStatic
        fun writeParcelableArray(parcel: Parcel, i: Int, array: Array<out Parcelable?>?, flags: Int) {
            if (array == null) return
            val beginObjectHeader = beginObjectHeader(i, parcel)
            val length = array.size
            parcel.writeInt(length)
            // Each null element is written as a single 0 int; a non-null one as its byte length
            // followed by its body.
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
                    writeParcelableWithLength(parcel, parcelable as Parcelable, 0)
                }
            }
            endObjectHeader(beginObjectHeader, parcel)
        }

        @JvmStatic
        fun writeInt(parcel: Parcel, i: Int, i2: Int) {
            // The high half is 4, the byte size of the int that follows, so no separate length
            // word is needed; 262144 = 4 shl 16.
            parcel.writeInt(262144 or i)
            parcel.writeInt(i2)
        }

        @JvmStatic
        fun writeParcelable(parcel: Parcel, i: Int, parcelable: Parcelable?, flags: Int) {
            // A null parcelable writes no header, so the field is absent.
            if (parcelable == null) {
                return
            }
            val beginObjectHeader = beginObjectHeader(i, parcel)
            parcelable.writeToParcel(parcel, flags)
            endObjectHeader(beginObjectHeader, parcel)
        }

        @JvmStatic
        fun writeLong(parcel: Parcel, i: Int, j: Long) {
            // The high half is 8 here, the byte size of the long that follows; 524288 = 8 shl 16.
            parcel.writeInt(524288 or i)
            parcel.writeLong(j)
        }

        @JvmStatic
        fun writeBoolean(parcel: Parcel, i: Int, z: Boolean) {
            parcel.writeInt(262144 or i)
            parcel.writeInt(if (z) 1 else 0)
        }

        @JvmStatic
        fun createStrategy(i: Int): DrawableUtils {
            // 1 selects cut corners; every other value, including 0, selects rounded corners.
            return if (i != 0) {
                if (i != 1) {
                    RoundedCorner()
                } else {
                    CutCorner()
                }
            } else {
                RoundedCorner()
            }
        }

        @JvmStatic
        fun tintIcon(
            layout: TextInputLayout,
            button: CheckableImageButton,
            list: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var drawable = button.getDrawable()
            if (drawable != null) {
                // Mutating first keeps the tint from affecting other users of the same drawable
                // state.
                drawable = drawable.mutate()
                // A null or stateless list is applied as is, and a null list clears the tint.
                if (list == null || !list.isStateful()) {
                    DrawableTint.setTintList(drawable, list)
                } else {
                    // The layout's and the button's states are combined so the tint reflects both.
                    val drawableState = layout.getDrawableState()
                    val drawableState2 = button.getDrawableState()
                    val intArray = IntArray(drawableState.size + drawableState2.size)
                    System.arraycopy(drawableState, 0, intArray, 0, drawableState.size)
                    System.arraycopy(
                        drawableState2,
                        0,
                        intArray,
                        drawableState.size,
                        drawableState2.size
                    )
                    DrawableTint.setTintList(drawable, ColorStateList.valueOf(list.getColorForState(intArray, list.getDefaultColor())))
                }
                if (mode != null) {
                    DrawableTint.setTintMode(drawable, mode)
                }
            }
            // mutate may return a new instance, which must be set back on the button.
            if (button.getDrawable() !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        @JvmStatic
        fun refreshIconState(layout: TextInputLayout, button: CheckableImageButton, list: ColorStateList?) {
            val drawable = button.getDrawable()
            if (button.getDrawable() != null && list != null && list.isStateful()) {
                val drawableState = layout.getDrawableState()
                val drawableState2 = button.getDrawableState()
                val length = drawableState.size
                val states = Arrays.copyOf(drawableState, drawableState.size + drawableState2.size)
                System.arraycopy(drawableState2, 0, states, length, drawableState2.size)
                val colorForState = list.getColorForState(states, list.getDefaultColor())
                val mutated = drawable.mutate()
                DrawableTint.setTintList(mutated, ColorStateList.valueOf(colorForState))
                button.setImageDrawable(mutated)
            }
        }

        @JvmStatic
        fun charEquals(c1: Char, c2: Char, z: Boolean): Boolean
        {
            // The lowercase check of the uppercase forms matches pairs that uppercase alone leaves
            // different.
            if (c1 == c2) return true
            if (!z) return false
            val upperC1 = Character.toUpperCase(c1)
            val upperC2 = Character.toUpperCase(c2)

            if (upperC1 != upperC2) {
                return Character.toLowerCase(upperC1) == Character.toLowerCase(upperC2)
            }
            return true
        }

        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int
        {
            return when {
                value < min -> min
                value > max -> max
                else -> value
            }
        }

        @JvmStatic
        fun channelToLuminance(channel: Int): Float {
            val f = channel / 255.0f
            // sRGB linearization: at or below 0.04045 the curve is linear, above it a 2.4 power;
            // 255 maps to 100.
            val luminance = if (f <= 0.04045f) f / 12.92f else Math.pow(((f + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
            return luminance * 100.0f
        }

        @JvmStatic
        fun labToArgb(l: Float): Int {
            // Below L* 1 the result is opaque black, above 99 opaque white.
            if (l < 1.0f) return -16777216
            if (l > 99.0f) return -1

            val fy = (l + 16.0f) / 116.0f
            // With a and b zero, x, y and z share fy; 0.008856452 and 903.2963 are the CIE Lab
            // epsilon and kappa. L* 50 gives fy of about 0.569 and a relative y of about 0.184.
            val yRelative = if (l > 8.0f) fy * fy * fy else l / 903.2963f
            val cube = fy * fy * fy
            val cubeAboveEpsilon = cube > 0.008856452f
            val xRelative = if (cubeAboveEpsilon) cube else (fy * 116.0f - 16.0f) / 903.2963f
            val zRelative = if (!cubeAboveEpsilon) (fy * 116.0f - 16.0f) / 903.2963f else cube
            val whitePoint = whitePoint
            return ColorConversion.xyzToColor(xRelative * whitePoint[0], yRelative * whitePoint[1], zRelative * whitePoint[2])
        }

        @JvmStatic
        fun midGrayLuminance(): Float {
            // Y at L* 50: (66 / 116)^3 * 100, about 18.42.
            return Math.pow((50.0f + 16.0) / 116.0, 3.0).toFloat() * 100.0f
        }

        @JvmStatic
        fun resolveAttrResourceId(context: Context, attr: Int): Int
        {
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            // Returns -1 when the attribute does not resolve to a resource.
            val value: Int = array.getResourceId(0, -1)
            array.recycle()
            return value
        }

        @JvmStatic
        fun requireArgument(message: String, condition: Boolean)
        {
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

        @JvmStatic
        fun isSpaceLike(c1: Char) = Character.isWhitespace(c1) || Character.isSpaceChar(c1)

        // D65 white point, with Y scaled to 100.
        @JvmField
        val whitePoint = floatArrayOf(95.047f, 100.0f, 108.883f)
        // sRGB linear to XYZ; the middle row gives luminance.
        @JvmField
        val rgbToXyzMatrix = arrayOf(
            floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
            floatArrayOf(0.2126f, 0.7152f, 0.0722f),
            floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f))
        // CAT02 chromatic adaptation matrix and its inverse below.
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

        @JvmField
        var cachedState: ModuleNameCache? = null
        @JvmField
        val emptyState = ModuleNameCache(null, null, null)
        @JvmField
        var cachedIndex = -1

    }
}
