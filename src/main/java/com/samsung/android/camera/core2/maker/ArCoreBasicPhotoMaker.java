/*
 * An ARCore photo maker that sets up no preview-callback configuration and leaves surface and
 * preview-callback preparation empty. Its one active method installs or clears the main preview
 * callback. The callback is wrapped so it runs on the caller's handler, or on the maker's event
 * handler when none is given. The callback's presence drives the repeating-mode key for the main
 * preview callback.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewCallbackForwarder;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;
import java.util.Optional;

class ArCoreBasicPhotoMaker extends ArCorePhotoMakerBase {

    private static final CLog.Tag ARCORE_BASIC_PHOTO_TAG = new CLog.Tag("ArCoreBasicPhotoMaker");

    public ArCoreBasicPhotoMaker(Class<?> cls, Context context, Handler eventHandler) {
        super(cls, context, eventHandler);
    }

    @Override
    public CLog.Tag getMakerTag() {
        return ARCORE_BASIC_PHOTO_TAG;
    }

    @Override
    public SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability cap) {
        // Returning null means no separate preview-callback config is built; the callback is set
        // up only through setMainPreviewCallback.
        return null;
    }

    @Override
    public void prepareSurfaceConfig(DeviceConfiguration deviceConfig) {

    }

    @Override
    public void preparePreviewCbConfig(DeviceConfiguration deviceConfig) {

    }

    @Override
    public int setMainPreviewCallback(PreviewCallback cb, Handler handler) {
        synchronized (this) {
            // The callback is logged by identity hash, so a null callback logs as "0".
            CLog.i(TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(cb)));
            MakerUtils.CamDeviceSessionState curState = getCamDeviceSessionState();
            // The callback can only be changed when the current state passes checkTransitState for
            // CONNECTING; otherwise an IllegalStateException names the state.
            if (curState.checkTransitState(MakerUtils.CamDeviceSessionState.CONNECTING)) {
                // A null handler falls back to getEventHandler(), so the forwarder always has a
                // handler to dispatch on.
                mMainPreviewCallback = PreviewBufferCallbackForwarder.newInstance(
                        PreviewCallbackForwarder.newInstance(cb,
                                Optional.ofNullable(handler).orElse(getEventHandler())));
                // A non-null callback sets the format to YUV_420_888, and clearing the callback
                // resets it to 0. The repeating key below follows the same null check.
                mMainPreviewCbImageFormat = (cb != null) ? ImageFormat.YUV_420_888 : 0;
                enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, cb != null);
            } else {
                throw new IllegalStateException(String.format(Locale.UK,
                        "%s state is not allowed setMainPreviewCallback", curState.name()));
            }
        }

        // Every call that does not throw returns -1.
        return -1;
    }
}
