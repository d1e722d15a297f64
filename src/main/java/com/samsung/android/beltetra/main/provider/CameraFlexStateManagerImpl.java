/*
 * Tracks a small integer flex state for the host camera activity and pushes each change to
 * registered IntCallback listeners. The constructor picks the start value and joins the activity
 * lifecycle. onStart then adds this object to the device state manager's base-state listeners, and
 * onStop removes it. refresh recomputes the value from the capture view mode, setFlexState
 * notifies only on a real change, and clear detaches everything. The host must be a
 * BelteTraActivity, since every path that reads it casts it.
 */
package com.samsung.android.beltetra.main.provider;

import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.ar.drawing.DrawingHost;
import app.ar.drawing.IntCallback;
import app.ar.drawing.ListController;
import app.beltetra.ArgConsumer;
import app.camera.util.SystemUtil;

import com.samsung.android.beltetra.main.BelteTraActivity;

import app.camera.sensors.DeviceStateManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraFlexStateManagerImpl implements ListController, DefaultLifecycleObserver {

    public DrawingHost host;
    /**
     * Values used here: 2 for table mode, 1 when the capture view mode is 1, otherwise 0; getCount
     * returns this field.
     */
    public int flexState;
    /**
     * Raw list of IntCallback objects; every access locks on the list itself.
     */
    public final ArrayList flexStateListeners = new ArrayList();

    public CameraFlexStateManagerImpl(DrawingHost host) {
        this.host = host;

        // init
        if (SystemUtil.isTableMode2()) {
            // Table mode wins over the capture view mode, so a device in table mode starts at 2
            // whatever that mode is.
            flexState = 2;
        } else if (((BelteTraActivity) this.host).cameraSettings.getCaptureViewMode() == 1) {
            flexState = 1;
        } else {
            flexState = 0;
        }

        ComponentActivity activity = (BelteTraActivity) this.host;
        activity.getLifecycle().addObserver(this);
    }

    public final void setFlexState(int state) {
        if (this.flexState != state) {
            this.flexState = state;

            // noti listener with copied iterator
            synchronized (flexStateListeners) {
                // Listeners run over a copy, so a callback that adds or removes a listener does
                // not change the list being iterated. The lock is still held during the callbacks,
                // and a same-thread re-entry into addListener or removeListener works because Java
                // monitors are reentrant.
                Iterator it = new ArrayList(flexStateListeners).iterator();
                while (it.hasNext()) {
                    IntCallback listener = (IntCallback) it.next();
                    listener.onResult(state);
                }
            }
        }
    }

    @Override // app.ar.drawing.ListController
    public final void clear() {
        Log.d("CameraFlexStateManagerImpl", "clear");
        ComponentActivity activity = (BelteTraActivity) this.host;
        // Removing the observer before host is set to null stops later onStart or onStop calls
        // from casting a null host.
        activity.getLifecycle().removeObserver(this);
        synchronized (this.flexStateListeners) {
            this.flexStateListeners.clear();
        }
        this.host = null;
    }

    @Override // app.ar.drawing.ListController
    public final void refresh() {

        Log.v("CameraFlexStateManagerImpl",
                "handleCaptureViewButtonClickEvent, flexState = " + this.flexState);
        // Only 1 or 0 can come from here, so a start value of 2 is replaced; for example, from 2
        // with capture view mode 0, listeners receive 0.
        if (((BelteTraActivity) this.host).cameraSettings.getCaptureViewMode() == 1) {
            setFlexState(1);
        } else {
            setFlexState(0);
        }
    }

    @Override // app.ar.drawing.ListController
    public final int getCount() {
        return this.flexState;
    }

    @Override // app.ar.drawing.ListController
    public final void removeListener(IntCallback listener) {
        Log.i("CameraFlexStateManagerImpl", "unregisterFlexStateChangedListener");

        synchronized (flexStateListeners) {
            flexStateListeners.remove(listener);
        }
    }

    @Override // app.ar.drawing.ListController
    public final void addListener(IntCallback listener) {
        Log.i("CameraFlexStateManagerImpl", "registerFlexStateChangedListener");

        synchronized (flexStateListeners) {
            // prevent duplication r/listener
            if (!flexStateListeners.contains(listener)) {
                flexStateListeners.add(listener);

                // listener callback on reg. for init setting
                listener.onResult(this.flexState);
            }
        }
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStart(LifecycleOwner owner) {
        Log.i("CameraFlexStateManagerImpl", "onStart");
        DeviceStateManager deviceStateManager = ((BelteTraActivity) this.host).deviceStateManager;
        Log.v("DeviceStateManagerImpl", "registerDeviceStateListener :" + this);
        CopyOnWriteArrayList deviceStateListeners = deviceStateManager.baseStateListeners;
        // Guards against double registration when onStart repeats without an onStop.
        if (!deviceStateListeners.contains(this)) {
            deviceStateListeners.add(this);
            // The current base state is handed to ArgConsumer right after registering, and only
            // when it is non-null.
            Optional.ofNullable(deviceStateManager.baseState).ifPresent(new ArgConsumer(3, this));
        }
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStop(LifecycleOwner owner) {
        Log.i("CameraFlexStateManagerImpl", "onStop");
        DeviceStateManager deviceStateManager = ((BelteTraActivity) this.host).deviceStateManager;
        Log.v("DeviceStateManagerImpl", "unregisterDeviceStateListener : " + this);
        // Removing an absent element from a CopyOnWriteArrayList just returns false, so onStop can
        // run without a matching add.
        deviceStateManager.baseStateListeners.remove(this);
    }
}
