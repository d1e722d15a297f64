/*
 * Stand-in for the phone maker's QR/barcode recognition engine (com.samsung.android.qrengine, a
 * vendor SDK with a native engine). The engine is not on this device: process() recognises
 * nothing in a frame, so no object is ever reported.
 */
package com.samsung.android.qrengine;

import android.graphics.Bitmap;

public class QRBarcodeDecoder {
    public enum ImageCaptureMode {
        StillPhoto
    }

    public enum RecognitionTarget {
        All, Linear, QR, QR_DMC
    }

    public enum ThreadingMode {
        SINGLE_THREAD_MODE
    }

    public QRBarcodeDecoder(ImageCaptureMode captureMode, RecognitionTarget target) {
    }

    public void setROI(int[] roi) {
    }

    public void setThreadingMode(ThreadingMode threadingMode) {
    }

    public void setImageSize(int width, int height, int rowStride, int heightSlice) {
    }

    /** Returns the number of objects recognised in the frame. */
    public int process(byte[] image) {
        return 0;
    }

    public int getRecognizedObjectCount() {
        return 0;
    }

    public String getRecognizedObjectType(int index) {
        throw new IndexOutOfBoundsException("no recognized object " + index);
    }

    public String getRecognizedObjectText(int index) {
        throw new IndexOutOfBoundsException("no recognized object " + index);
    }

    public void getRecognizedObjectPoint(int index, int[] points) {
        throw new IndexOutOfBoundsException("no recognized object " + index);
    }

    public Bitmap getRecognizedObjectImage(int index) {
        throw new IndexOutOfBoundsException("no recognized object " + index);
    }

    public void abortProcess() {
    }

    public void release() {
    }
}
