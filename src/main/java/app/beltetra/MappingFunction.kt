/*
 * Maps one input to one output by a branch fixed at construction, so one class can stand in for
 * many different Function objects. Most branches cast the input and read one property. Others
 * build a path under the external storage root, hash lowercased text, or turn a type test into a
 * stream. The fallback makes a blocking binder call that returns a string or null.
 */
package app.beltetra

import androidx.recyclerview.widget.RecyclerView
import app.ar.drawing.FoldState
import app.capture.CaptureItemViewHolder
import app.grid.ModeItem
import binder.BinderWrapper
import binder.DeviceIdService
import java.util.function.Function
import java.util.stream.Stream

// One Function implementation that applies the mapping selected by kind.
class MappingFunction(@JvmField val kind: Int) : Function<@JvmSuppressWildcards Any?, Any?> {

    /**
     * The input is cast to the type each kind expects, so a mismatched input throws
     * ClassCastException; any kind outside 0 to 10 takes the last branch.
     */
    override fun apply(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val path = input as String
                AppUtils.appendTwo(
                    StringBuilder(),
                    LatestMediaTracker.externalStorageRoot,
                    path
                )
            }
            // Locale.ROOT keeps case folding the same on every device, so "Abc" and "abc" give the
            // same, possibly negative, decimal text.
            1 -> (input as String).lowercase(java.util.Locale.ROOT).hashCode().toString()
            2 -> (input as FoldState).value
            3 -> (input as RecyclerView).layoutManager
            4 -> (input as RecyclerView.LayoutManager).canScrollVertically()
            5 -> (input as CaptureItemViewHolder).viewState
            6 -> (input as CaptureItemViewHolder).viewState
            7 -> (input as CaptureItemViewHolder).viewState
            // Returns the same object, so only the cast has an effect.
            8 -> input as CaptureItemViewHolder                     // identity
            9 -> (input as RecyclerView).layoutManager
            10 -> {
                // Yields one element for a ModeItem and none otherwise, and never throws for other
                // input types.
                if (input is ModeItem) Stream.of<Any>(input) else Stream.empty<Any>()
            }
            else -> {
                val iBinder = input as DeviceIdService
                var result: String? = null
                try {
                    // A non-BinderWrapper input throws ClassCastException here, which the
                    // RemoteException catch does not handle.
                    val binder = (iBinder as BinderWrapper).mBinder
                    val _data = android.os.Parcel.obtain()
                    val _reply = android.os.Parcel.obtain()
                    try {
                        _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService")
                        // Flags 0 makes this a synchronous call that waits for the reply.
                        binder.transact(1, _data, _reply, 0)
                        // Rethrows any exception the remote side wrote before the string is read.
                        _reply.readException()
                        result = _reply.readString()
                    } finally {
                        // Both parcels are recycled even when transact or readException throws.
                        _reply.recycle()
                        _data.recycle()
                    }
                } catch (e: android.os.RemoteException) {
                    // The error is only logged, so the result stays null.
                    android.util.Log.e("DeviceIdServiceHelper", "Failed to get OAID", e)
                }
                result
            }
        }
    }
}
