/*
 * Defines a repeating-request state with an id. By default, each operation logs its name through
 * TAG and then throws a CamDeviceException of type INVALID_OPERATION. Implementations override
 * only the operations valid in their state, so calling any other one fails instead of acting on
 * the device.
 */
package com.samsung.android.camera.core2;

import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.util.CLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * State of Repeating Request of Camera device.
 */
public interface CamDeviceRepeatingState {
    CLog.Tag TAG = new CLog.Tag("RepeatingState");

    /**
     * Source retention means this annotation is dropped at compile time and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RepeatingStateId {
    }

    int getId();

    default void stopRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopRepeating");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int applySettings() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "applySettings");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int setAfAndAePreCaptureTrigger(int afTrigger, int aeTrigger) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfAndAePreCaptureTrigger(%d)(%d)", afTrigger, aeTrigger);
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int setAfTrigger(int afTrigger) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfTrigger(%d)", afTrigger);
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }
}
