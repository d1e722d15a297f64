package app.beltetra

import android.graphics.Rect
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Pair
import androidx.recyclerview.widget.RecyclerView
import app.ar.drawing.FoldState
import app.binding.ViewHolderBinder
import app.capture.CaptureItemViewHolder
import app.core.ModeConstants
import app.grid.ModeItem
import binder.BinderWrapper
import binder.DeviceIdService
import com.samsung.android.camera.core2.CamDevice
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt
import com.samsung.android.camera.core2.ExtraBundle
import com.samsung.android.camera.core2.callback.ThumbnailCallback
import com.samsung.android.camera.core2.capability.Capability
import com.samsung.android.camera.core2.container.ExtraCaptureInfo
import com.samsung.android.camera.core2.container.TypeObject
import com.samsung.android.camera.core2.jsonData.component.CaptureResultMetaData
import com.samsung.android.camera.core2.jsonData.component.MakerPrivateKeyData
import com.samsung.android.camera.core2.node.mfrp.mpi.v1.MpiMfrpNode
import com.samsung.android.camera.core2.node.proRgbConversion.mpi.v1.ProRgbConversionNode
import com.samsung.android.camera.core2.node.singleBokeh.samsung.v2.SecSingleBokehNode
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Function
import java.util.stream.Stream

// One Function implementation that applies the mapping selected by kind.
class MappingFunction(@JvmField val kind: Int) : Function<@JvmSuppressWildcards Any?, Any?> {

    /**
     * The input is cast to the type each kind expects, so a mismatched input throws
     * ClassCastException; any kind outside 0 to 28 takes the last branch.
     */
    override fun apply(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val path = input as String
                StringConcat.appendTwo(
                    StringBuilder(),
                    LatestMediaTracker.EXTERNAL_STORAGE_ROOT,
                    path
                )
            }
            // Locale.ROOT keeps the lowercasing independent of the device locale, so the key stays
            // stable; for example "ABC" becomes "abc", which hashes to "96354".
            1 -> (input as String).lowercase(java.util.Locale.ROOT).hashCode().toString()
            2 -> (input as FoldState).value
            3 -> (input as RecyclerView).layoutManager
            4 -> (input as ViewHolderBinder).resolve()
            5 -> (input as CaptureItemViewHolder).viewState
            6 -> (input as CaptureItemViewHolder).viewState
            7 -> (input as CaptureItemViewHolder).viewState
            // Returns the input unchanged; the cast only checks its type.
            8 -> input as CaptureItemViewHolder                     // identity
            9 -> (input as RecyclerView).layoutManager
            10 -> {
                val item = ModeConstants.DEFAULT_MODE
                // A ModeItem gives a one-element stream; any other input, including null, gives an
                // empty stream and so contributes nothing.
                if (input is ModeItem) Stream.of<Any>(input) else Stream.empty<Any>()
            }
            11 -> {
                val iBinder = input as DeviceIdService
                var result: String? = null
                try {
                    val binder = (iBinder as BinderWrapper).remote
                    val _data = android.os.Parcel.obtain()
                    val _reply = android.os.Parcel.obtain()
                    try {
                        // The interface token goes first so the remote side can check that the
                        // call targets this interface.
                        _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService")
                        binder.transact(1, _data, _reply, 0)
                        // Rethrows any exception the remote side wrote, before the reply string is
                        // read.
                        _reply.readException()
                        result = _reply.readString()
                    } finally {
                        _reply.recycle()
                        _data.recycle()
                    }
                } catch (e: android.os.RemoteException) {
                    android.util.Log.e("DeviceIdServiceHelper", "Failed to get OAID", e)
                }
                result
            }
            12 -> input as Result<*>
            13 -> CamDeviceRepeatingRequestCnt.toPairString((input as Pair<*, *>))
            14 -> (input as CaptureResult).sequenceId
            15 -> ThumbnailCallback.DataInfo.getControlColorSpaceMode(input as CaptureResult)
            16 -> (input as CamDevice).camCapability
            17 -> (input as CamDevice).camCapability
            18 -> (input as CamDevice).camCapability
            19 -> (input as CamDevice).camCapability
            20 -> Capability.getRawOutputSizes(input as StreamConfigurationMap)
            21 -> ExtraCaptureInfo.Builder.toBrightnessValue(input as Int?)
            22 -> CaptureResultMetaData.extractValue(input as TypeObject)
            23 -> MakerPrivateKeyData(input as ConcurrentHashMap<*, *>)
            24 -> (input as MakerPrivateKeyData).makerPrivateKeyMap
            25 -> (input as Rect).width()
            26 -> MpiMfrpNode.getOverHeatHint(input as ExtraBundle)
            27 -> MpiMfrpNode.getFirstEvValue(input as IntArray)
            28 -> ProRgbConversionNode.getOverHeatHint(input as ExtraBundle)
            else -> SecSingleBokehNode.isPersonalPresetIndex3(input as Int?)
        }
    }
}
