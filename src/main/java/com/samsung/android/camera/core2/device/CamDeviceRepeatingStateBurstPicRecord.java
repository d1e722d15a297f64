/*
 * Repeating state the device holds while a burst-picture-with-record repeating request runs; it is
 * identified by id 4 and a fixed name. Stopping switches the device to its stopped repeating state
 * first and then asks the capture session to stop. Platform exceptions are converted to the
 * library's own exception types.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.util.CLog;

class CamDeviceRepeatingStateBurstPicRecord implements CamDeviceRepeatingState {
    private final CLog.Tag TAG = new CLog.Tag("RepeatingBurstPicRecord");

    private final CamDeviceImpl mCamDeviceImpl;

    public CamDeviceRepeatingStateBurstPicRecord(@NonNull CamDeviceImpl camDeviceImpl) {
        mCamDeviceImpl = camDeviceImpl;
    }

    @Override
    public final int getId() {
        // 4 sets this state apart from the picture state's 3; callers compare states by this id.
        return 4;
    }

    @Override
    public void stopRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopRepeating");

        CameraCaptureSession captureSession = mCamDeviceImpl.getCaptureSession();
        // The session check runs before the state is switched, so a missing session is reported
        // before anything changes.
        CamDeviceChecker.checkNotNull(captureSession, CamDeviceException.Type.NO_CAPTURE_SESSION); // it could be null state

        // The state is switched before stopRepeating is called, so the device reports stopped even
        // if the session call below throws.
        mCamDeviceImpl.setRepeatingState(mCamDeviceImpl.getRepeatingStateStopped());

        // CameraAccessException and SecurityException both become CamAccessException, and
        // IllegalStateException becomes an INVALID_OPERATION device exception.
        try {
            captureSession.stopRepeating();
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }
    }

    @Override
    public String toString() {
        return "REPEATING_BURST_PIC_RECORD";
    }
}
