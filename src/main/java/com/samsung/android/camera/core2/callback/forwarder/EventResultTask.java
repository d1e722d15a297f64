/*
 * Defers one of three tracking or detection results, each made of up to three payload objects and
 * a device. The general constructor takes its opcode from the caller. The
 * HumanTrackingEventCallbackForwarder constructor fixes the opcode at 1 and places its byte data
 * and two Rect arrays in the shared fields. run() casts the forwarder and payloads back to the
 * types of the selected branch.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

import java.io.Serializable;

public final class EventResultTask implements Runnable {
    public final CallbackForwarder forwarder;
    public final Serializable mParameter1;
    public final Serializable mParameter2;
    public final Object mParameter3;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    public EventResultTask(CallbackForwarder objectTrackingEventCallbackForwarder, Object parameter1, Serializable parameter2,
            Object parameter3, CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = objectTrackingEventCallbackForwarder;
        // The cast makes a non-Serializable first argument fail here, at construction, rather than
        // in run(). Null passes through.
        this.mParameter1 = (Serializable) parameter1;
        this.mParameter2 = parameter2;
        this.mParameter3 = parameter3;
        this.camDevice = camDevice;
    }

    public EventResultTask(HumanTrackingEventCallbackForwarder humanTrackingEventCallbackForwarder,
            byte[] data, Rect[] firstRects, Rect[] secondRects, CamDevice camDevice) {
        this.opcode = 1;
        this.forwarder = humanTrackingEventCallbackForwarder;
        // Arrays are Serializable, so both Rect arrays fit the Serializable fields, while the byte
        // data goes in the Object field. This matches where opcode 1 in run() reads them.
        this.mParameter3 = data;
        this.mParameter1 = firstRects;
        this.mParameter2 = secondRects;
        this.camDevice = camDevice;
    }

    @Override
    public void run() {
        int opcode = this.opcode;
        CamDevice camDevice = this.camDevice;
        Object parameter3 = this.mParameter3;
        Serializable parameter2 = this.mParameter2;
        Serializable parameter1 = this.mParameter1;
        CallbackForwarder objectTrackingEventCallbackForwarder = this.forwarder;
        switch (opcode) {
            case 0:
                EventFinderResultCallbackForwarder.deliverEventFinderResult(
                        (EventFinderResultCallbackForwarder) objectTrackingEventCallbackForwarder,
                        (Long) parameter1, (Integer) parameter2, (byte[]) parameter3, camDevice);
                return;
            case 1:
                HumanTrackingEventCallbackForwarder.deliverHumanTrackingData(
                        (HumanTrackingEventCallbackForwarder) objectTrackingEventCallbackForwarder, (byte[]) parameter3,
                        (Rect[]) parameter1, (Rect[]) parameter2, camDevice);
                return;
            // Opcode 2, and every other value except 0 and 1, goes to QR code detection, which
            // expects a String, an int array and a Bitmap.
            default:
                QRCodeDetectionEventCallbackForwarder.dispatchQRCodeDetected(
                        (QRCodeDetectionEventCallbackForwarder) objectTrackingEventCallbackForwarder,
                        (String) parameter1, (int[]) parameter2, (Bitmap) parameter3, camDevice);
                return;
        }
    }
}
