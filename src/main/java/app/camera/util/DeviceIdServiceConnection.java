/*
 * Receives the result of binding to the device-ID service. It turns the binder into a service
 * interface, passes that through the supplied converter and stores the converter's output in the
 * shared AtomicReference. It then releases the latch so a waiting thread can read the result. Only
 * onServiceConnected touches this shared state. The other three callbacks only log, so a binding
 * that dies or yields a null binder never counts the latch down.
 */
package app.camera.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import app.beltetra.MappingFunction;

import binder.BinderWrapper;
import binder.DeviceIdService;
import binder.DeviceIdServiceStub;

public final class DeviceIdServiceConnection implements ServiceConnection {
    public final Function converter;
    public final CountDownLatch latch;
    public final AtomicReference result;

    public DeviceIdServiceConnection(AtomicReference result, MappingFunction converter, CountDownLatch latch) {
        this.result = result;
        this.converter = converter;
        this.latch = latch;
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Log.v("DeviceIdServiceHelper", "onBindingDied");
    }

    @Override
    public void onNullBinding(ComponentName name) {
        Log.v("DeviceIdServiceHelper", "onNullBinding");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        DeviceIdService iDeviceIdService;
        DeviceIdService iDeviceIdService2;
        Log.v("DeviceIdServiceHelper", "onServiceConnected");
        // reads the stub's constant; the value itself is not used
        int transactionId = DeviceIdServiceStub.TRANSACTION_ID;
        // A null binder still reaches the converter, as null, so the waiting thread is released.
        if (binder == null) {
            iDeviceIdService = null;
        } else {
            // An implementation in the same process is used directly; any other binder is wrapped
            // in BinderWrapper so calls go through the raw binder.
            IInterface localInterface = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            if (localInterface == null || !(localInterface instanceof DeviceIdService)) {
                iDeviceIdService2 = new BinderWrapper(binder);
            } else {
                iDeviceIdService2 = (DeviceIdService) localInterface;
            }
            iDeviceIdService = iDeviceIdService2;
        }
        // The result is stored before countDown, so a thread returning from latch.await sees it
        // set.
        this.result.set(this.converter.apply(iDeviceIdService));
        this.latch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.v("DeviceIdServiceHelper", "onServiceDisconnected");
    }
}
