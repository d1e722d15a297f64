/*
 * Routes camera-device multi-picture events for the software ND filter capture back into the
 * owning SwNdFilterPhotoMaker. Shutter, capture-available and error events go to the maker's
 * SwNdFilterPictureCallback through CallbackHelper. Each RAW_SENSOR picture is pushed into the
 * maker's filter node input port together with the maker's ND capture bundle. Picture handling
 * runs only while the device is capturing and the maker's picture-process lock can be taken. That
 * lock is the one the maker holds while building and releasing its nodes, and it is released in a
 * finally block.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureFailure;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.swNdFilter.SwNdFilterNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

class SwNdFilterMultiPictureCallback implements CamDevice.MultiPictureCallback {

    /**
     * Its device, lock, node and bundle are read again on every callback rather than cached, so a
     * node that releaseMaker has nulled is seen as null here.
     */
    final SwNdFilterPhotoMaker maker;

    public SwNdFilterMultiPictureCallback(SwNdFilterPhotoMaker maker) {
        this.maker = maker;
    }

    @Override
    public void onShutter(int requestId, Long frameNumber) {
        CallbackHelper.SwNdFilterPictureCallbackHelper.onShutter(SwNdFilterPhotoMaker.getSwNdFilterPhotoTag(),
                SwNdFilterPhotoMaker.getSwNdFilterPictureCallback(maker), requestId, frameNumber, maker.mCamDevice);
    }

    @Override
    public void onCaptureAvailable(int requestId, Long frameNumber) {
        maker.sendCaptureAvailable(requestId, frameNumber);
    }

    /**
     * Depth images are dropped without any action or error report.
     */
    @Override
    public void onPictureDepth(ProcessRequest.Sequence<ImageBuffer> buffer, ImageBuffer depthImage, CamCapability cameraCharacteristics) {

    }

    @Override
    public void onPictureTaken(ProcessRequest.Sequence<ImageBuffer> buffer, ImageBuffer pictureData,
            CamCapability cameraCharacteristics, boolean hasThumbnailImage, int duration, int sequencePerShot) {

        CLog.i(SwNdFilterPhotoMaker.getSwNdFilterPhotoTag(), "MultiPictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                pictureData, hasThumbnailImage);

        // The && short-circuits, so the lock is only tried while capturing, and the finally unlock
        // only runs when the lock was actually taken; any other case discards the picture and
        // reports error reason 0.
        if (maker.mCamDevice.getCaptureState() == CamDevice.CaptureState.CAPTURING && maker.mPictureProcessLock.lockIfFlagEnabled()) {
            try {
                ImageInfo info = pictureData.getImageInfo();
                switch (info.getFormat()) {
                    case RAW_SENSOR:
                        // A null node (maker released) or an inactive node drops the buffer
                        // silently, with no error sent to the client.
                        Optional.ofNullable(SwNdFilterPhotoMaker.getSwNdFilterNode(maker)).filter(node -> node.isActivated()).
                                ifPresent(node -> attachBuffer(pictureData, node));
                        break;
                    default:
                        // Other formats are only logged; the client callback is not notified.
                        CLog.e(SwNdFilterPhotoMaker.getSwNdFilterPhotoTag(), "MultiPictureCallback onPictureTaken fail - unsupported pictureFormat" + info.getFormat());
                        break;
                }
            } finally {
                // Unlocking in finally keeps an exception during attach from leaving the lock
                // held, which would block initializeMaker and releaseMaker.
                maker.mPictureProcessLock.unlock();
            }
        } else {
            CLog.e(SwNdFilterPhotoMaker.getSwNdFilterPhotoTag(), "MultiPictureCallback onPictureTaken fail - pictureProcess is not enabled");
            CallbackHelper.SwNdFilterPictureCallbackHelper.onError(SwNdFilterPhotoMaker.getSwNdFilterPhotoTag(),
                    SwNdFilterPhotoMaker.getSwNdFilterPictureCallback(maker), 0, maker.mCamDevice);
        }
    }

    @Override
    public void onPictureSequenceCompleted(int captureSequenceId, long frameNumber) {
        CLog.i(SwNdFilterPhotoMaker.getSwNdFilterPhotoTag(), "MultiPictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                captureSequenceId, frameNumber);
    }

    @Override
    public void onError(ProcessRequest.Sequence<ImageBuffer> captureSequence, CaptureFailure failure, int stage, int imageFormat) {
        // The CaptureFailure reason is passed on unchanged as the client's error code.
        CLog.i(SwNdFilterPhotoMaker.getSwNdFilterPhotoTag(), "MultiPictureCallback onError %d", failure.getReason());

        CallbackHelper.SwNdFilterPictureCallbackHelper.onError(SwNdFilterPhotoMaker.getSwNdFilterPhotoTag(),
                SwNdFilterPhotoMaker.getSwNdFilterPictureCallback(maker), failure.getReason(), maker.mCamDevice);
    }

    private void attachBuffer(ImageBuffer imageBuffer, SwNdFilterNodeBase node) {
        // The maker's current ND capture bundle travels with the buffer as its extra data.
        Node.set(node.INPUTPORT_PICTURE, imageBuffer, SwNdFilterPhotoMaker.getNdCaptureBundle(maker));
    }
}
