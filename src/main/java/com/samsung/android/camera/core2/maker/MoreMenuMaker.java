/*
 * Photo maker that connects a camera device and builds its capture session in a fixed order. It
 * validates the inputs, checks the state move, and stores the callback and device settings. When
 * the same device connects again, it releases the old maker before it builds the request builders,
 * session keys and capture session. Any session failure releases the maker before the exception
 * leaves, and the session state advances only once the session exists. Main preview callbacks are
 * refused.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.forwarder.MakerStateCallbackForwarder;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.util.Optional;

class MoreMenuMaker extends PhotoMakerBase {
    private static final CLog.Tag MORE_MENU_TAG = new CLog.Tag("MoreMenuMaker");

    public MoreMenuMaker(Class<?> clazz, Context context, Handler eventHandler) {
        super(clazz, context, eventHandler);
    }

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice,
                                              DeviceConfiguration deviceConfiguration,
                                              MakerStateCallback callback, Handler eventHandler) throws CamAccessException {
        CLog.i(MORE_MENU_TAG, "[CAMFWKPI] connectCamDevice E - %s, %s, %s",
                camDevice, deviceConfiguration, Integer.toHexString(System.identityHashCode(callback)));

        checkValidConnection(camDevice, deviceConfiguration);

        ConditionChecker.checkNotNull(callback, "callback");

        checkAvailableDeviceConfiguration(camDevice, deviceConfiguration);

        // A repeat connect of the same device counts as a reconnect; equals decides, so a
        // different instance that compares equal also counts.
        boolean alreadyConnected = camDevice.equals(mCamDevice);
        // Throws IllegalStateException before any field changes when the current state forbids the
        // move; from DISCONNECTED only CONNECTING passes, so a reconnect there fails.
        getCamDeviceSessionState().checkTransitState(
                alreadyConnected ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING
        );

        // A null handler falls back to the maker's own event handler.
        eventHandler = Optional.ofNullable(eventHandler).orElse(getEventHandler());
        mMakerStateCallback = MakerStateCallbackForwarder.newInstance(callback, eventHandler);

        CamCapability capability = camDevice.getCamCapability();
        mCamDevice = camDevice;

        prepareSurfaceConfig(deviceConfiguration);
        mDeviceUsageType = deviceConfiguration.getDeviceUsageType();
        setPictureEncodeFormat(deviceConfiguration);
        setMirrorMode(deviceConfiguration.getParameters().getSensorFlipMode());

        // On reconnect, processes are disabled and releaseMaker runs before new request builders
        // are created.
        if (alreadyConnected) {
            enableProcesses(false);

            TraceWrapper.traceBegin(TAG + "-releaseMaker");
            releaseMaker(capability);
            TraceWrapper.traceEnd();
        }

        try {
            createMakerRequestBuilder();

            setSessionKeys(capability.getAvailableSamsungSessionKeyNames(),
                    deviceConfiguration.getParameters().getSessionKeys());

            CLog.i(TAG, "[CAMFWKPI] createCaptureSession E");
            camDevice.createCaptureSession(
                    new SessionConfig.Builder(
                            createSurfaceConfig(deviceConfiguration),
                            createBuilderConfig(),
                            buildCameraParameter(deviceConfiguration.getParameters()),
                            mCamDeviceSessionStateCallback)
                            .build());
            CLog.i(TAG, "[CAMFWKPI] createCaptureSession X");
        } catch (CamDeviceException e) {
            releaseMaker(capability);

            throw new InvalidOperationException("createCaptureSession fail", e);
        } catch (CamAccessException | IllegalArgumentException e) {
            CLog.e(TAG, "createCaptureSession fail - " + e);
            releaseMaker(capability);

            throw e;
        }

        // Reached only when session creation succeeded; the state is then set to the same
        // CONNECTING or RECONNECTING value checked above.
        setRepeatingKey(capability);

        setCamDeviceSessionState(
                alreadyConnected ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);

        CLog.i(TAG, "[CAMFWKPI] connectCamDevice X");
    }

    @Override
    public int getMakerShootingMode() {
        return 1;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return MORE_MENU_TAG;
    }

    @Override
    public int setMainPreviewCallback(PreviewCallback callback, Handler eventHandler) {
        // Always throws, whatever the arguments.
        throw new UnsupportedOperationException("MoreMenuMaker does not support setMainPreviewCallback");
    }
}
