/*
 * Process-wide holder for the camera device manager, the chosen back and front camera ids, and a
 * capability cache keyed by numeric id. getInstance builds the single instance lazily from the
 * first context it is given. The constructor lists the camera ids, picks a back and a front id,
 * and stores a CameraCapabilityInfo for each id. openCamera and openArCoreCamera open a device by
 * id through the manager and report open failures as CamAccessException with reason 3. getDevice
 * reads openDevices, the same array that CameraStateRequest uses to close a device.
 */
package app.ar.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.google.ar.core.Session;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.device.CamDeviceManager;
import com.samsung.android.camera.core2.exception.ArCoreOperationException;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.sec.android.app.TraceWrapper;

import app.ar.engine.CamDeviceStateListener;

import camera.feature.FeatureFlags;

import java.util.ArrayList;
import java.util.Arrays;

public final class CameraHolder {
    /**
     * Set once by getInstance and reused after that.
     */
    public static CameraHolder instance;
    public final CamDeviceManager deviceManager;
    public final SparseArray capabilities = new SparseArray();
    public final SparseArray openDevices = new SparseArray();
    /**
     * Stays -1 until selectCameraIds finds a matching id.
     */
    public int frontCameraId = -1;
    public int backCameraId = -1;

    /**
     * Synchronized so that concurrent first calls create only one holder; the context matters only
     * on the first call.
     */
    public static synchronized CameraHolder getInstance(final Context context) {
        if (CameraHolder.instance == null) {
            CameraHolder.instance = new CameraHolder(context);
        }
        return CameraHolder.instance;
    }

    public CameraHolder(Context context) {
        this.deviceManager = CamDeviceManager.getManager(context);
        TraceWrapper.traceBegin("GetCameraCapability");
        Log.i("ARDoodle", "Device - GetCameraCapability : Start[" + System.currentTimeMillis() + "]");
        try {
            // If any step throws one of the caught exceptions, the error is logged and
            // capabilities keeps whatever entries were put before the failure.
            selectCameraIds(new ArrayList<>(Arrays.asList(this.deviceManager.getCameraIdList())));
            StringBuilder sb2 = new StringBuilder("FrontCameraId = ");
            sb2.append(this.frontCameraId);
            sb2.append(", BackCameraId = ");
            sb2.append(this.backCameraId);
            Log.i("CameraHolder", sb2.toString());
            // The back camera's entry is stored before the front camera's.
            this.capabilities.put(this.backCameraId, new CameraCapabilityInfo(this.deviceManager.getCamCapability(Integer.toString(this.backCameraId))));
            this.capabilities.put(this.frontCameraId, new CameraCapabilityInfo(this.deviceManager.getCamCapability(Integer.toString(this.frontCameraId))));
        } catch (CamAccessException | IllegalArgumentException | InvalidOperationException e) {
            Log.e("CameraHolder", "Failed to create capability list : " + e.getMessage());
        }
        Log.i("ARDoodle", "Device - GetCameraCapability : End[" + System.currentTimeMillis() + "]");
        TraceWrapper.traceEnd();
    }

    /**
     * Picks the ids in list order. On a non-flip device, the first id with lens facing 1 becomes
     * the back camera. On a flip device, the first id 0 or 2 becomes the back camera whatever its
     * facing. The continue statements keep an id taken as back from also being taken as front.
     */
    public final void selectCameraIds(final ArrayList ids) {
        for (String id : (ArrayList<String>) ids) {
            CamCapability camCapability = this.deviceManager.getCamCapability(id);
            if (!FeatureFlags.isFlip) {
                if (this.backCameraId == -1 && camCapability.getLensFacing().intValue() == 1) {
                    this.backCameraId = Integer.parseInt(id);
                    continue;
                }
            } else if (this.backCameraId == -1 && (Integer.parseInt(id) == 0 || Integer.parseInt(id) == 2)) {
                this.backCameraId = Integer.parseInt(id);
                continue;
            }
            // The first id with lens facing 0 becomes the front camera.
            if (this.frontCameraId == -1 && camCapability.getLensFacing().intValue() == 0) {
                this.frontCameraId = Integer.parseInt(id);
            }
            // A later facing-0 id with dynamic FOV replaces the earlier one. For example, with ids
            // 1 and 3 both facing 0 and only 3 having dynamic FOV, the front id ends up as 3.
            if (camCapability.getLensFacing().intValue() == 0 && camCapability.getSamsungFeatureDynamicFovAvailable()) {
                this.frontCameraId = Integer.parseInt(id);
            }
        }
    }

    /**
     * Passes the listener and handler through to the manager. An InvalidOperationException is
     * rethrown as CamAccessException with reason 3, so callers handle a single exception type.
     */
    public final void openCamera(final int cameraId, final CamDeviceStateListener camDeviceStateListener, final Handler handler) throws CamAccessException {
        StringBuilder sb2 = new StringBuilder("openCamera : cameraId=");
        sb2.append(cameraId);
        Log.i("CameraHolder", sb2.toString());
        try {
            this.deviceManager.openCamDevice(Integer.toString(cameraId), null, camDeviceStateListener, handler);
        } catch (InvalidOperationException e) {
            StringBuilder sb3 = new StringBuilder("openCamera failed : ");
            sb3.append(e.getMessage());
            Log.e("CameraHolder", sb3.toString());
            throw new CamAccessException(3, e);
        }
    }

    public final void openArCoreCamera(final int cameraId, final Session session, final CamDeviceStateListener camDeviceStateListener, final Handler handler) throws CamAccessException {
        StringBuilder sb1 = new StringBuilder("openCamera : cameraId=");
        sb1.append(cameraId);
        Log.i("CameraHolder", sb1.toString());
        try {
            this.deviceManager.openArCoreCamDevice(Integer.toString(cameraId), session, camDeviceStateListener, handler);
        } catch (InvalidOperationException e) {
            // The session is closed before rethrowing, so callers don't close it again after a
            // failed open. Both failure kinds map to reason 3.
            session.close();
            StringBuilder sb2 = new StringBuilder("openCamera failed : ");
            sb2.append(e.getMessage());
            Log.e("CameraHolder", sb2.toString());
            throw new CamAccessException(3, e);
        } catch (ArCoreOperationException e) {
            session.close();
            StringBuilder sb3 = new StringBuilder("ARCore failed : ");
            sb3.append(e.getMessage());
            Log.d("CameraHolder", sb3.toString());
            throw new CamAccessException(3, e);
        }
    }

    public final CamDevice getDevice(final int cameraId) {
        // Returns null when no device is stored for the id, after logging; the close path in
        // CameraStateRequest checks for that null.
        CamDevice camDevice = (CamDevice) this.openDevices.get(cameraId);
        if (camDevice == null) {
            Log.e("CameraHolder", "Don't have prepared device, cameraId=" + cameraId);
        }
        return camDevice;
    }
}
