/*
 * Turns camera device callbacks into engine actions. Open and close record the device in the
 * camera holder's openDevices under its numeric id and complete the matching queued request.
 * Disconnects and most errors are reported as negative engine error codes. Error code 2000, logged
 * as handleEsdError, instead queues a full reopen of the camera, and while recording also a
 * restart of the recording.
 */
package app.ar.engine;

import android.util.Log;

import com.samsung.android.camera.core2.CamDevice;
import com.sec.android.app.TraceWrapper;

import app.ar.drawing.RecordingState;
import app.ar.queue.ActionQueue;
import app.ar.request.RequestType;
import app.settings.ui.CameraSettings;

public final class CamDeviceStateListener implements CamDevice.StateCallback {
    public final CommonEngine engine;

    public CamDeviceStateListener(CommonEngine fromCamEngine) {
        this.engine = fromCamEngine;
    }

    @Override
    public final void onCameraDeviceClosed(CamDevice camDevice) {
        CommonEngine fromCamEngine = this.engine;
        String str = "ARCommonEngine";
        Log.i(str, "handleCameraDeviceClosed : id=" + camDevice.getId());
        // Integer.parseInt throws NumberFormatException for a non-numeric id, and CLOSE_CAMERA is
        // then not completed.
        fromCamEngine.getCameraHolder().openDevices.put(Integer.parseInt(camDevice.getId()), null);
        fromCamEngine.cameraRequests.complete(RequestType.CLOSE_CAMERA);
    }

    @Override
    public final void onCameraDeviceDisconnected(CamDevice camDevice) {
        CommonEngine fromCamEngine = this.engine;
        String str = "ARCommonEngine";
        Log.w(str, "handleCameraDeviceDisconnected : id=" + camDevice.getId());
        fromCamEngine.reportCameraError(-3);
    }

    @Override
    public final void onCameraDeviceError(CamDevice camDevice, int i) {
        CommonEngine fromCamEngine = this.engine;
        StringBuilder sb = new StringBuilder("handleCameraDeviceError : id=");
        String str = "ARCommonEngine";
        sb.append(camDevice.getId());
        sb.append(", errorCode=");
        sb.append(i);
        Log.e(str, sb.toString());
        // Mapping: 1 and 2 give -3, the same code as a disconnect; 3 gives -4, 4 gives -5, 5 gives
        // -6 and 2000 reopens the camera. Any other code is only logged.
        if (i == 1 || i == 2) {
            fromCamEngine.reportCameraError(-3);
        } else if (i == 3) {
            fromCamEngine.reportCameraError(-4);
        } else if (i == 4) {
            fromCamEngine.reportCameraError(-5);
        } else if (i != 5) {
            if (i != 2000) {
                return;
            }
            Log.w(str, "handleEsdError");
            // While recording, the recording manager enters state 7. The queue then gets, in this
            // order: stop recording, stop preview, close, reopen, maker setup, media recorder
            // preparation, preview start and recording start.
            if (fromCamEngine.isCaptureState(RecordingState.RECORDING)) {
                RecordingManagerImpl recordingManager = fromCamEngine.recordingManager;
                Log.d("RecordingManagerImpl", "restartVideoRecordingOnEsdError");
                recordingManager.changeState(7);
                CommonEngine recordingEngine = recordingManager.controller;
                recordingEngine.cameraRequests.enqueue(RequestType.STOP_VIDEO_RECORDING);
                ActionQueue actionQueue = recordingEngine.cameraRequests;
                actionQueue.enqueue(RequestType.STOP_PREVIEW);
                CameraSettings recordingSettings = (CameraSettings) recordingManager.settings;
                // Close and open both use the camera id from the recording manager's settings, so
                // the same camera is reopened.
                actionQueue.enqueue(RequestType.CLOSE_CAMERA, recordingSettings.cameraId);
                actionQueue.enqueue(RequestType.OPEN_CAMERA, recordingSettings.cameraId);
                actionQueue.enqueue(RequestType.START_CONNECTING_MAKER);
                actionQueue.enqueue(RequestType.PREPARE_MAKER);
                actionQueue.enqueue(RequestType.PREPARE_MEDIA_RECORDER);
                actionQueue.enqueue(RequestType.CONNECT_MAKER);
                actionQueue.enqueue(RequestType.PREPARE_START_PREVIEW);
                actionQueue.enqueue(RequestType.START_PREVIEW);
                actionQueue.enqueue(RequestType.START_VIDEO_RECORDING);
            } else {
                // Outside recording, no recording steps are queued. The preview is stopped, the
                // engine's camera id is closed and reopened, and then reconnectMaker runs.
                ActionQueue actionQueue = fromCamEngine.cameraRequests;
                actionQueue.enqueue(RequestType.STOP_PREVIEW);
                actionQueue.enqueue(RequestType.CLOSE_CAMERA, fromCamEngine.cameraSettings.cameraId);
                actionQueue.enqueue(RequestType.OPEN_CAMERA, fromCamEngine.cameraSettings.cameraId);
                fromCamEngine.reconnectMaker();
            }
        } else {
            fromCamEngine.reportCameraError(-6);
        }
    }

    @Override
    public final void onCameraDeviceOpened(CamDevice camDevice) {
        TraceWrapper.asyncTraceEnd("OpenCameraRequest", 0);
        Log.i("ARDoodle", "Device - OpenCameraRequest(ID:" + camDevice.getId() + ") : End[" + System.currentTimeMillis() + "]");
        Log.d("ARCommonEngine", "onCameraDeviceOpened : id=" + camDevice.getId());
        CommonEngine fromCamEngine = this.engine;
        // The device is stored before OPEN_CAMERA completes, so code that runs on completion finds
        // it in openDevices.
        fromCamEngine.getCameraHolder().openDevices.put(Integer.parseInt(camDevice.getId()), camDevice);
        fromCamEngine.cameraRequests.complete(RequestType.OPEN_CAMERA);
    }
}
