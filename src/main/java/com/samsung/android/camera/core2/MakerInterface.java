/*
 * Declares the operations a maker implementation offers. It binds to a CamDevice through
 * connectCamDevice and keeps typed public capture-request values and private maker-key values. It
 * pushes settings with applySettings or startPreviewRepeating, stops with stopRepeating, and sends
 * AF triggers. Each callback setter takes a Handler along with the callback.
 */
package com.samsung.android.camera.core2;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.samsung.android.camera.core2.callback.MakerCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.exception.CamAccessException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface MakerInterface {

    /**
     * Source retention means the compiler discards this annotation, so it has no runtime effect
     * and declares no elements of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MakerType {
    }

    <T> void setPublicSetting(CaptureRequest.Key<T> key, T value);

    <T> T getPublicSetting(CaptureRequest.Key<T> key);

    int applySettings() throws CamAccessException;

    void takePreviewSnapShot();

    int startPreviewRepeating() throws CamAccessException;

    void setAfTrigger(int afTrigger) throws CamAccessException;

    /**
     * The default throws UnsupportedOperationException, so this works only on implementations that
     * override it, even though the signature declares CamAccessException.
     */
    default void setAfAndAePreCaptureTrigger(int afTrigger,
                                             int aeTrigger) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setAfAndAePreCaptureTrigger");
    }

    void stopRepeating() throws CamAccessException;

    void setAfInfoCallback(MakerCallback callback, Handler handler);

    void setPreviewStateCallback(MakerCallback callback, Handler handler);

    /**
     * Like the combined trigger method, this default throws unless an implementation overrides it,
     * so its int result comes only from overriding classes.
     */
    default int setMainPreviewCallback(PreviewCallback callback, Handler handler) throws CamAccessException {
        throw new UnsupportedOperationException("MakerInterface variants cannot support setMainPreviewCallback");
    }

    <T> void setPrivateSetting(MakerPrivateKey<T> key, T value);

    List<MakerPrivateKey<?>> getAvailableMakerPrivateKeys();

    void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfig, MakerStateCallback callback, Handler handler) throws CamAccessException;

    int getMakerType();

    int getMakerShootingMode();
}
