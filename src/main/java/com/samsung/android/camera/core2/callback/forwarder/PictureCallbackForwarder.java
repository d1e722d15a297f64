/*
 * Passes each picture-capture event from the calling thread to a wrapped PictureCallback on the
 * handler's thread. Every on method takes mTakePictureRequestLock, posts one runnable for the
 * event and releases the lock. The lambdas call the private deliver methods directly, and each
 * deliver method passes its arguments to the same-named method on mTarget. Most events are posted
 * as PictureTimestampTask, PictureEventTask, PictureForwardTask or PictureOrSceneDetectionTask
 * objects. Where one task class serves several events, each event passes its own integer code.
 * There is no factory, so instances come from the protected constructor.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.net.Uri;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class PictureCallbackForwarder extends CallbackForwarder<PictureCallback> implements PictureCallback {
    /**
     * All twelve on methods share this lock, and they hold it only around the post call. So posts
     * from different threads are queued one at a time, in the order the threads got the lock. The
     * lock is never held while the target runs.
     */
    private ReentrantLock mTakePictureRequestLock = new ReentrantLock();

    // Entry points for the posted runnables to reach the private delivery methods.
    public static void dispatchProcessingFrameCollected(int i, int i2, CamDevice camDevice, PictureCallbackForwarder pictureCallbackForwarder) {
        pictureCallbackForwarder.deliverProcessingFrameCollected(i, i2, camDevice);
    }

    public static void dispatchPostProcessingError(PictureCallbackForwarder pictureCallbackForwarder, int i, CamDevice camDevice) {
        pictureCallbackForwarder.deliverPostProcessingError(i, camDevice);
    }

    public static void dispatchPostProcessingPictureTaken(PictureCallbackForwarder pictureCallbackForwarder, int i, File file, CamDevice camDevice) {
        pictureCallbackForwarder.deliverPostProcessingPictureTaken(i, file, camDevice);
    }

    public static void dispatchShutter(PictureCallbackForwarder pictureCallbackForwarder, int i, Long l, CamDevice camDevice) {
        pictureCallbackForwarder.deliverShutter(i, l, camDevice);
    }

    public static void dispatchPostProcessingFrameCollectionStopped(PictureCallbackForwarder pictureCallbackForwarder, int i, CamDevice camDevice) {
        pictureCallbackForwarder.deliverPostProcessingFrameCollectionStopped(i, camDevice);
    }

    public static void dispatchProcessingPictureTaken(PictureCallbackForwarder pictureCallbackForwarder, ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        pictureCallbackForwarder.deliverProcessingPictureTaken(byteBuffer, pictureDataInfo, camDevice);
    }

    public static void dispatchDraftPostProcessingPictureTaken(PictureCallbackForwarder pictureCallbackForwarder, int i, Uri uri, File file, CamDevice camDevice) {
        pictureCallbackForwarder.deliverDraftPostProcessingPictureTaken(i, uri, file, camDevice);
    }

    public static void dispatchPictureTaken(PictureCallbackForwarder pictureCallbackForwarder, ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        pictureCallbackForwarder.deliverPictureTaken(byteBuffer, pictureDataInfo, camDevice);
    }

    public static void dispatchCaptureAvailable(PictureCallbackForwarder pictureCallbackForwarder, int i, Long l, CamDevice camDevice) {
        pictureCallbackForwarder.deliverCaptureAvailable(i, l, camDevice);
    }

    public static void dispatchProgress(PictureCallbackForwarder pictureCallbackForwarder, int i, CamDevice camDevice) {
        pictureCallbackForwarder.deliverProgress(i, camDevice);
    }

    public static void dispatchPostProcessingFrameCollectionCompleted(PictureCallbackForwarder pictureCallbackForwarder, int i, CamDevice camDevice) {
        pictureCallbackForwarder.deliverPostProcessingFrameCollectionCompleted(i, camDevice);
    }

    public static void dispatchError(PictureCallbackForwarder pictureCallbackForwarder, int i, CamDevice camDevice) {
        pictureCallbackForwarder.deliverError(i, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onCaptureAvailable(int i, Long l, CamDevice camDevice) {
        // Take the lock before posting. The unlock in finally runs even if post throws, so a
        // failed post cannot leave the lock held and block every later event.
        this.mTakePictureRequestLock.lock();
        try {
            // Code 0 marks capture-available. onShutter posts the same task class with code 1. The
            // int and the Long are handed on as given, and nothing here checks them for null.
            this.mHandler.post(new PictureTimestampTask(this, i, l, camDevice, 0));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onDraftPostProcessingPictureTaken(int i, Uri uri, File file, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // This is the only event posted as PictureOrSceneDetectionTask, and the only one that
            // carries both a Uri and a File.
            this.mHandler.post(new PictureOrSceneDetectionTask(this, i, uri, file, camDevice));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onError(int i, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // PictureEventTask serves the five events that carry only an int and a device. The
            // second argument tells them apart: 0 post-processing error, 1 error, 2 progress, 3
            // frame collection completed, 4 frame collection stopped.
            this.mHandler.post(new PictureEventTask(i, 1, camDevice, this));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // PictureForwardTask with code 0 is onPictureTaken, and onProcessingPictureTaken posts
            // code 1. This method does not copy the buffer.
            this.mHandler.post(new PictureForwardTask(this, byteBuffer, pictureDataInfo, camDevice, 0));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onPostProcessingError(int i, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // Code 0 in the PictureEventTask table: post-processing error.
            this.mHandler.post(new PictureEventTask(i, 0, camDevice, this));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onPostProcessingFrameCollectionCompleted(int i, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // Code 3 in the PictureEventTask table: frame collection completed.
            this.mHandler.post(new PictureEventTask(i, 3, camDevice, this));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onPostProcessingFrameCollectionStopped(int i, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // Code 4 in the PictureEventTask table: frame collection stopped.
            this.mHandler.post(new PictureEventTask(i, 4, camDevice, this));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onPostProcessingPictureTaken(int i, File file, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // Posted as a lambda that captures i, file and camDevice instead of a task class. It
            // still goes through the private deliver method on the handler's thread.
            this.mHandler.post(() -> deliverPostProcessingPictureTaken(i, file, camDevice));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onProcessingFrameCollected(int i, int i2, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // Also a lambda. The ints i and i2 are captured by value when posted, so the target
            // gets the values as they were at this call.
            this.mHandler.post(() -> deliverProcessingFrameCollected(i, i2, camDevice));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onProcessingPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // Code 1 of PictureForwardTask, which sets it apart from onPictureTaken's code 0.
            this.mHandler.post(new PictureForwardTask(this, byteBuffer, pictureDataInfo, camDevice, 1));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onProgress(int i, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // Code 2 in the PictureEventTask table: progress.
            this.mHandler.post(new PictureEventTask(i, 2, camDevice, this));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PictureCallback
    public void onShutter(int i, Long l, CamDevice camDevice) {
        this.mTakePictureRequestLock.lock();
        try {
            // Code 1 of PictureTimestampTask, against 0 for onCaptureAvailable.
            this.mHandler.post(new PictureTimestampTask(this, i, l, camDevice, 1));
        } finally {
            this.mTakePictureRequestLock.unlock();
        }
    }

    /**
     * Each deliver method runs on the handler's thread after its runnable is taken off the queue.
     * By then the post that queued it has released mTakePictureRequestLock. So a slow target
     * delays later deliveries on that handler, but it does not hold up callers of the on methods.
     */
    private void deliverCaptureAvailable(int i, Long l, CamDevice camDevice) {
        this.mTarget.onCaptureAvailable(i, l, camDevice);
    }

    private void deliverDraftPostProcessingPictureTaken(int i, Uri uri, File file, CamDevice camDevice) {
        this.mTarget.onDraftPostProcessingPictureTaken(i, uri, file, camDevice);
    }

    private void deliverError(int i, CamDevice camDevice) {
        this.mTarget.onError(i, camDevice);
    }

    private void deliverPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        this.mTarget.onPictureTaken(byteBuffer, pictureDataInfo, camDevice);
    }

    private void deliverPostProcessingError(int i, CamDevice camDevice) {
        this.mTarget.onPostProcessingError(i, camDevice);
    }

    private void deliverPostProcessingFrameCollectionCompleted(int i, CamDevice camDevice) {
        this.mTarget.onPostProcessingFrameCollectionCompleted(i, camDevice);
    }

    private void deliverPostProcessingFrameCollectionStopped(int i, CamDevice camDevice) {
        this.mTarget.onPostProcessingFrameCollectionStopped(i, camDevice);
    }

    private void deliverPostProcessingPictureTaken(int i, File file, CamDevice camDevice) {
        this.mTarget.onPostProcessingPictureTaken(i, file, camDevice);
    }

    private void deliverProcessingFrameCollected(int i, int i2, CamDevice camDevice) {
        this.mTarget.onProcessingFrameCollected(i, i2, camDevice);
    }

    private void deliverProcessingPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        this.mTarget.onProcessingPictureTaken(byteBuffer, pictureDataInfo, camDevice);
    }

    private void deliverProgress(int i, CamDevice camDevice) {
        this.mTarget.onProgress(i, camDevice);
    }

    private void deliverShutter(int i, Long l, CamDevice camDevice) {
        this.mTarget.onShutter(i, l, camDevice);
    }

    /**
     * Passes the target and the handler to the base class. Outside this package, the class can only
     * be created through a subclass.
     */
    protected PictureCallbackForwarder(PictureCallback target, Handler handler) {
        super(target, handler);
    }
}
