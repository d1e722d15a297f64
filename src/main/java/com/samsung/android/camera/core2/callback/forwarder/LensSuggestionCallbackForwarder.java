/*
 * Relays lens suggestion changes, an Integer with no stream id, to a LensSuggestionCallback on a
 * Handler's thread. onLensSuggestionChanged posts a lambda that calls the private dispatch, and
 * deliverLensSuggestion reaches that dispatch synchronously.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LensSuggestionCallback;

public class LensSuggestionCallbackForwarder extends CallbackForwarder<LensSuggestionCallback> implements
    LensSuggestionCallback {

    private LensSuggestionCallbackForwarder(LensSuggestionCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverLensSuggestion(final LensSuggestionCallbackForwarder thiz,
        final Integer suggestion, final CamDevice srcDevice) {
        thiz.dispatchLensSuggestion(suggestion, srcDevice);
    }

    private void dispatchLensSuggestion(Integer suggestion, CamDevice srcDevice) {
        mTarget.onLensSuggestionChanged(suggestion, srcDevice);
    }

    public static LensSuggestionCallbackForwarder newInstance(final LensSuggestionCallback target, Handler handler) {
        return target != null ? new LensSuggestionCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onLensSuggestionChanged(final Integer suggestion, final CamDevice srcDevice) {
        // The Integer reference is captured as given, so a null suggestion reaches the target
        // unchanged rather than failing here.
        mHandler.post(() -> dispatchLensSuggestion(suggestion, srcDevice));
    }
}
