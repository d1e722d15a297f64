package com.samsung.android.camera.core2.callbackutil;

import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callback.SwNdFilterPictureCallback;
import com.samsung.android.camera.core2.callback.forwarder.BurstPictureBufferCallbackForwarder;

import java.util.function.Consumer;

import widget.LayoutParamsHolder;

/**
 * Internal helper class to dispatch to listeners.
 */
public final class CallbackDispatcher implements Consumer {
    /**
     * Selects the branch in accept. Values 0 to 14 each pick one callback helper. Any other value,
     * including the 15 set by the layout constructor, takes the width branch.
     */
    public final int type;
    public final int value;
    public final Object context;

    /**
     * The argument order is value, then type, then device. Both ints compile in either order, so
     * swapping v and t silently changes which notification fires.
     */
    public CallbackDispatcher(int v, int t, CamDevice d) {
        type = t;
        value = v;
        context = d;
    }

    /**
     * This constructor always sets type 15, so accept goes to the width branch. That branch reads
     * only value, and the holder is kept in context.
     */
    public CallbackDispatcher(LayoutParamsHolder o, int i) {
        type = 15;
        context = o;
        value = i;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final void accept(Object o) {
        // Each case casts o to the listener type its helper expects, and casts context to
        // CamDevice. A listener of the wrong kind for this type fails with ClassCastException at
        // dispatch.
        switch (this.type) {
            case 0:
                CallbackHelper.AstroPictureCallbackHelper.notifyAstroProgress(this.value, (CamDevice) this.context, (AstroPictureCallback) o);
                return;
            case 1:
                CallbackHelper.AstroPictureCallbackHelper.notifyAstroStarted(this.value, (CamDevice) this.context, (AstroPictureCallback) o);
                return;
            case 2:
                CallbackHelper.BurstPictureCallbackHelper.notifyBurstPictureBuffer(this.value, (CamDevice) this.context, (BurstPictureBufferCallbackForwarder) o);
                return;
            case 3:
                CallbackHelper.MultiExposurePictureCallbackHelper.notifyMultiExposureProgress(this.value, (CamDevice) this.context, (MultiExposurePictureCallback) o);
                return;
            case 4:
                CallbackHelper.MultiExposurePictureCallbackHelper.notifyMultiExposureStarted(this.value, (CamDevice) this.context, (MultiExposurePictureCallback) o);
                return;
            case 5:
                CallbackHelper.MultiExposurePictureCallbackHelper.notifyMultiExposureCompleted(this.value, (CamDevice) this.context, (MultiExposurePictureCallback) o);
                return;
            case 6:
                CallbackHelper.PictureCallbackHelper.notifyPictureShutter(this.value, (CamDevice) this.context, (PictureCallback) o);
                return;
            case 7:
                CallbackHelper.PictureCallbackHelper.notifyPictureProgress(this.value, (CamDevice) this.context, (PictureCallback) o);
                return;
            case 8:
                CallbackHelper.PictureCallbackHelper.notifyPictureStarted(this.value, (CamDevice) this.context, (PictureCallback) o);
                return;
            case 9:
                CallbackHelper.PictureCallbackHelper.notifyPictureCompleted(this.value, (CamDevice) this.context, (PictureCallback) o);
                return;
            case 10:
                CallbackHelper.STPictureCallbackHelper.notifySTPictureStarted(this.value, (CamDevice) this.context, (STPictureCallback) o);
                return;
            case 11:
                CallbackHelper.STPictureCallbackHelper.notifySTPictureProgress(this.value, (CamDevice) this.context, (STPictureCallback) o);
                return;
            case 12:
                CallbackHelper.STPictureCallbackHelper.notifySTPictureCompleted(this.value, (CamDevice) this.context, (STPictureCallback) o);
                return;
            case 13:
                CallbackHelper.SwNdFilterPictureCallbackHelper.notifySwNdFilterStarted(this.value, (CamDevice) this.context, (SwNdFilterPictureCallback) o);
                return;
            case 14:
                CallbackHelper.SwNdFilterPictureCallbackHelper.notifySwNdFilterProgress(this.value, (CamDevice) this.context, (SwNdFilterPictureCallback) o);
                return;
            default:
                // Sets the text view's width to the value
                TextView v = (TextView) o;
                // The params are edited in place and then set back, because setLayoutParams is
                // what makes the view lay out again. Width is in pixels, and -1 or -2 mean
                // MATCH_PARENT or WRAP_CONTENT.
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = this.value;
                v.setLayoutParams(layoutParams);
        }
    }
}
