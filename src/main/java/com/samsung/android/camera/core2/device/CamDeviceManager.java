/*
 * Wraps the platform camera service so callers can read per-camera capabilities, list camera ids,
 * open devices and adapt availability and torch events to library interfaces. Each getManager call
 * builds a new manager with its own capability cache, filled on first use by getCamCapability and
 * reused by both open methods. Both open paths check their arguments, the context, the camera
 * service and the CAMERA permission, build a CamDeviceImpl from the cached capability, then ask
 * the camera service to open the camera with that device's state callback. The open call returns
 * before the device is ready; success or failure reaches the caller later through the state
 * callback on the given handler. Platform access and security exceptions are rethrown as
 * CamAccessException.
 */
package com.samsung.android.camera.core2.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import com.google.ar.core.Session;
import com.google.ar.core.SharedCamera;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.LibraryLoader;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one application context and its camera service for the manager's whole life; instances
 * come only from getManager because the constructor is private.
 */
public class CamDeviceManager {
    private static final CLog.Tag TAG = new CLog.Tag(CamDeviceManager.class.getSimpleName());

    private final Context mContext;
    private final CameraManager mCameraManager;
    /**
     * Capability cache keyed by camera id string, guarded by locking on the map itself. Entries
     * are only ever added, so a capability built once is reused for as long as this manager lives.
     */
    private final Map<String, CamCapability> mCamCapabilityMap = new HashMap<>();

    static {
        // Runs once, when the class is first initialized, so the library load happens before any
        // constructor or static method here can run.
        LibraryLoader.load();
    }

    private CamDeviceManager(final Context context) {
        CLog.v(TAG, "CamDeviceManager - context " + context);
        ConditionChecker.checkNotNull(context, "context");

        mContext = context;
        // getSystemService can return null; that case is not rejected here, and each public method
        // that needs the service throws InvalidOperationException instead.
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Returns a new manager on every call, so managers built from separate calls do not share
     * capability caches.
     */
    public static CamDeviceManager getManager(final Context context) {
        ConditionChecker.checkNotNull(context, "context");

        return new CamDeviceManager(context);
    }

    /**
     * Initialize CamCapability instance for given cameraId(String format)
     * if already initiailized, return it.
     * else, initialize new CamCapability instance and return it.
     */
    public CamCapability getCamCapability(final String cameraId) {
        ConditionChecker.checkNotEmpty(cameraId, "cameraId");

        if (mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }

        CamCapability camCapability;
        // The lookup and the insert sit under one lock, so two threads asking for the same id
        // build only one CamCapability. Construction also runs under this lock, so a concurrent
        // request for a different id waits until it finishes.
        synchronized (mCamCapabilityMap) {
            camCapability = mCamCapabilityMap.get(cameraId);
            if (camCapability == null) {
                try {
                    camCapability = new CamCapability(mCameraManager, cameraId);
                    mCamCapabilityMap.put(cameraId, camCapability);
                } catch (CamAccessException e) {
                    CLog.e(TAG, "getCamCapability failed : " + e);
                    throw new InvalidOperationException("getCamCapability failed");
                }
            }
        }
        return camCapability;
    }

    /**
     * Get list of currently connected camera devices by identifiers.
     * Please refer Camera2 CameraManager#getCameraIdList
     */
    public String[] getCameraIdList() throws CamAccessException {
        if (mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }

        // Both platform failures are wrapped in CamAccessException, so callers only need to handle
        // one checked exception type.
        try {
            return mCameraManager.getCameraIdList();
        } catch (CameraAccessException e) { //CameraAccessException(Android Class)
            throw new CamAccessException(e); //CamAccessException(Library class)
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }
    }

    /**
     * Open a connection to the camera with sharedSession.
     * Please refer Camera2 CameraManager#openCamera
     * (Open a connection to the camera with the given ID with AR session.)
     */
    public void openArCoreCamDevice(final String cameraId, final Session sharedSession,
                                    final CamDevice.StateCallback callback, final Handler cbHandler)
            throws CamAccessException {
        // This trace section covers only validation and building the device object and ends before
        // openCamera. The open itself is tracked by the async "OpenCamera" section with cookie 0.
        TraceWrapper.traceBegin("openArCoreCamDevice");

        ConditionChecker.checkNotEmpty(cameraId, "cameraId");
        ConditionChecker.checkNotNull(sharedSession, "sharedSession");
        ConditionChecker.checkNotNull(callback, "callback");

        CLog.i(TAG, "openArCoreCamDevice - cameraId %s", cameraId);
        if (mContext == null) {
            throw new InvalidOperationException("context is null");
        }
        if (mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }
        // Checking the permission first turns a missing permission into InvalidOperationException
        // before any device object is created, rather than a SecurityException from openCamera.
        if ((mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            throw new InvalidOperationException("camera permission is not granted");
        }

        CamCapability camCapability = getCamCapability(cameraId);

        // The AR session's shared camera has to wrap the device callback, so the AR runtime also
        // sees the device's state changes.
        SharedCamera sharedCamera = sharedSession.getSharedCamera();

        CamDeviceImpl camDevice;
        try {
            camDevice = new CamDeviceImpl(mContext, sharedSession, sharedCamera, callback, camCapability, cbHandler);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("create camDevice fail - " + e);
        }

        TraceWrapper.traceEnd();
        try {
            TraceWrapper.asyncTraceBegin("OpenCamera", 0);
            // The device's own state callback is wrapped by the shared camera, and both the
            // wrapper and openCamera deliver on cbHandler. The method returns once the open
            // request is accepted.
            mCameraManager.openCamera(cameraId, sharedCamera.createARDeviceStateCallback(
                    camDevice.getCameraDeviceStateCallback(), cbHandler), cbHandler);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }
    }

    /**
     * Open a connection to the camera of standard(non AR) mode
     * Please refer Camera2 CameraManager#openCamera
     */
    public void openCamDevice(
            final String cameraId,
            final String lastCameraId,
            final CamDevice.StateCallback callback,
            final Handler handler
    ) throws CamAccessException {
        TraceWrapper.traceBegin("OpenCamDevice");
        CLog.i(TAG, "[CAMFWKPI] openCamDevice E - cameraId %s lastCameraId %s", cameraId, lastCameraId);
        // The total logged at the end covers validation, object construction and the openCamera
        // call only, not the later asynchronous completion of the open.
        long start = System.currentTimeMillis();

        ConditionChecker.checkNotEmpty(cameraId, "cameraId");
        ConditionChecker.checkNotNull(callback, "callback");

        if (mContext == null) {
            throw new InvalidOperationException("context is null");
        }

        if (mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }

        if ((mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            throw new InvalidOperationException("camera permission is not granted");
        }

        CamDeviceImpl camDevice;
        try {
            // getCamCapability is called inside this try, but its InvalidOperationException is not
            // a CamDeviceException, so it passes through uncaught.
            CamDeviceConfig config = new CamDeviceConfig(
                    mContext,
                    callback,
                    getCamCapability(cameraId),
                    lastCameraId,
                    handler
            );
            camDevice = new CamDeviceImpl(config);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("create camDevice fail - " + e);
        }

        TraceWrapper.traceEnd();
        try {
            TraceWrapper.asyncTraceBegin("OpenCamera", 0);
            CLog.i(TAG, "[CAMFWKPI] OpenCamera E ");
            // Times only the synchronous openCamera call, separately from the whole method.
            long start2 = System.currentTimeMillis();
            mCameraManager.openCamera(cameraId, camDevice.getCameraDeviceStateCallback(), handler);
            CLog.i(TAG, "[CAMFWKPI] OpenCamera X - %d ms", System.currentTimeMillis() - start2);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }

        CLog.i(TAG, "[CAMFWKPI] openCamDevice X - %d ms", (System.currentTimeMillis() - start));
    }

    /**
     * Library-side mirror of the platform availability callback's methods, so callers do not have
     * to subclass a Camera2 type.
     */
    public static interface AvailabilityCallback {

        public void onCameraAvailable(String cameraId);

        public void onCameraUnavailable(String cameraId);

        public void onCameraAccessPrioritiesChanged();

        public void onPhysicalCameraAvailable(String cameraId, String physicalCameraId);

        public void onPhysicalCameraUnavailable(String cameraId, String physicalCameraId);
    }

    /**
     * Subclasses the platform availability callback and forwards each event unchanged to the
     * target. The target is not null-checked, so a null target throws NullPointerException on the
     * first event.
     */
    public static final class AvailabilityCallbackBridge extends CameraManager.AvailabilityCallback {
        private AvailabilityCallback mTarget;

        public AvailabilityCallbackBridge(AvailabilityCallback target) {
            mTarget = target;
        }

        @Override
        public void onCameraAvailable(String cameraId) {
            mTarget.onCameraAvailable(cameraId);
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            mTarget.onCameraUnavailable(cameraId);
        }

        @Override
        public void onCameraAccessPrioritiesChanged() {
            mTarget.onCameraAccessPrioritiesChanged();
        }

        @Override
        public void onPhysicalCameraAvailable(String cameraId, String physicalCameraId) {
            mTarget.onPhysicalCameraAvailable(cameraId, physicalCameraId);
        }

        @Override
        public void onPhysicalCameraUnavailable(String cameraId, String physicalCameraId) {
            mTarget.onPhysicalCameraUnavailable(cameraId, physicalCameraId);
        }
    }

    /**
     * Library-side mirror of the platform torch callback.
     */
    public static interface TorchCallback {

        public void onTorchModeUnavailable(String cameraId);

        public void onTorchModeChanged(String cameraId, boolean enabled);
    }

    /**
     * Forwards each platform torch event unchanged to the target, with the same null behaviour as
     * the availability bridge.
     */
    public static final class TorchCallbackBridge extends CameraManager.TorchCallback {
        private TorchCallback mTarget;

        public TorchCallbackBridge(TorchCallback target) {
            mTarget = target;
        }

        @Override
        public void onTorchModeUnavailable(String cameraId) {
            mTarget.onTorchModeUnavailable(cameraId);
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            mTarget.onTorchModeChanged(cameraId, enabled);
        }
    }

    private final Map<AvailabilityCallback, AvailabilityCallbackBridge> mAvailabilityCallbackMap = new HashMap<>();
    private final Map<TorchCallback, TorchCallbackBridge> mTorchCallbackMap = new HashMap<>();

}
