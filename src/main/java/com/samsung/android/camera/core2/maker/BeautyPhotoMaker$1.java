/*
 * Turns callbacks from the animated GIF node into events for the maker's listeners. Completion and
 * progress go to the AGIF event callback held by the maker's callback manager, and thumbnails go
 * through the thumbnail helper. Each event reads the maker's camera device when it fires, so it
 * carries whatever device the maker holds at that moment. Completion and progress are skipped when
 * no AGIF callback is registered, because an empty Optional makes ifPresent do nothing.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.node.AgifNode;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Optional;

class BeautyPhotoMaker$1 implements AgifNode.NodeCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$1(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry points used by the callback consumers
    public static void dispatchProgress(BeautyPhotoMaker$1 nodeCallback, AgifEventCallback agifEventCallback) {
        nodeCallback.lambda$onProgress$1(agifEventCallback);
    }

    public static void dispatchComplete(BeautyPhotoMaker$1 nodeCallback, File file, Size size, AgifEventCallback agifEventCallback) {
        nodeCallback.lambda$onComplete$0(file, size, agifEventCallback);
    }

    private void lambda$onComplete$0(File file, Size size, AgifEventCallback agifEventCallback) {
        agifEventCallback.onCaptureResult(file, size, this.maker.mCamDevice);
    }

    private void lambda$onProgress$1(AgifEventCallback agifEventCallback) {
        // The count comes from the AGIF node's own capture counter, and onProgress does not pass
        // on its progress argument.
        agifEventCallback.onProgress(BeautyPhotoMaker.getAgifNode(this.maker).getCurrentCaptureCount(), this.maker.mCamDevice);
    }

    @Override
    public void onComplete(File file, Size size) {
        // The file and size are handed to the consumer together with this instance, and
        // dispatchComplete later uses them to call onCaptureResult.
        Optional.ofNullable(this.maker.mMakerCallbackManager.getAgifEventCallback()).ifPresent(new FileResultConsumer(this, file, size, 2));
    }

    @Override
    public void onProgress(int progress) {
        Optional.ofNullable(this.maker.mMakerCallbackManager.getAgifEventCallback()).ifPresent(new MakerCallbackConsumer2(2, this));
    }

    @Override
    public void onThumbnail(ByteBuffer byteBuffer, Size size, CaptureResult captureResult) {
        // Thumbnails are reported as JPEG with the node's size and capture result, whether or not
        // an AGIF callback is registered.
        CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(BeautyPhotoMaker.getBeautyPhotoTag(), this.maker.mThumbnailCallback, byteBuffer, ImgFormat.JPEG, size, captureResult, this.maker.mCamDevice);
    }
}
