/*
 * Bridges the stitching node to PanoramaPhotoMaker. Most node events are relayed to whichever
 * panorama event callback the maker's callback manager holds at that moment, with the maker's
 * camera device attached. The thumbnail goes to the maker's thumbnail callback, and the final
 * stitched buffer goes to the maker's post-process path. onPanoramaThumbnailData stores the
 * maker's latest repeating capture result, and onPanoramaCaptureResult reuses that stored value,
 * so a thumbnail must arrive first for the final picture to carry capture metadata.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.PanoramaCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.panorama.PanoramaNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Forwards stitching node events to the maker's panorama event callback; each event is dropped
 * when no callback is registered. It also routes node output back to the maker: received data must
 * be an ImageFile, or the cast throws, and a watermark error reports a picture error.
 */
class PanoramaNodeCallback implements PanoramaNodeBase.NodeCallback, WatermarkNode.NodeCallback,
        Node.OutputPort.PortDataCallback {
    /**
     * Set only in onPanoramaThumbnailData and read by fillThumbnailInfo and
     * onPanoramaCaptureResult; it stays null until the first thumbnail succeeds and afterwards
     * holds the last one taken.
     */
    private CaptureResult latestCaptureResult;
    /**
     * Maker that supplies the camera device, the callback manager and the thumbnail callback, and
     * that receives post-process and error calls through its static entry points.
     */
    private final PanoramaPhotoMaker outer;

    public PanoramaNodeCallback(PanoramaPhotoMaker outer) {
        this.outer = outer;
    }

    @Override
    public final void onDataReceived(Object object, ExtraBundle extraBundle) {
        // The cast is unchecked at compile time because the port callback is raw, so a
        // non-ImageFile payload fails here with ClassCastException before reaching the maker.
        PanoramaPhotoMaker.onOutputPictureReceived(outer, (ImageFile) object, extraBundle);
    }

    @Override
    public final void onError() {
        PanoramaPhotoMaker.notifyPictureError(outer);
    }

    @Override
    public void onPanoramaDirectionChanged(int directionEnum) {
        // The callback is looked up again for every event, so registering or clearing it on the
        // maker takes effect from the next event; the same pattern holds for each relayed event
        // below.
        Optional.ofNullable(getEventCallback())
                .ifPresent(callback -> notifyDirectionChanged(directionEnum, callback));
    }

    @Override
    public void onPanoramaRectChanged(Point rect) {
        Optional.ofNullable(getEventCallback())
                .ifPresent(callback -> notifyRectChanged(rect, callback));
    }

    @Override
    public void onPanoramaUIImageData(byte[] imageData) {
        Optional.ofNullable(getEventCallback())
                .ifPresent(callback -> sendUIImageData(imageData, callback));
    }

    @Override
    public void onPanoramaLivePreviewData(byte[] previewData) {
        Optional.ofNullable(getEventCallback())
                .ifPresent(callback -> sendLivePreviewData(previewData, callback));
    }

    @Override
    public void onPanoramaNotify(int msgType) {
        Optional.ofNullable(getEventCallback())
                .ifPresent(callback -> notifyPanoramaEvent(msgType, callback));
    }

    @Override
    public void onPanoramaCaptureResult(DirectBuffer dstBuffer, Size sourceSize, Size croppedSize,
            int fullSize, int jpegOrientation, boolean isVertical) {
        // Combines the stitched buffer with the capture result stored by the last thumbnail; if no
        // thumbnail has been handled yet, that result is null here.
        PanoramaCaptureResult captureResult = new PanoramaCaptureResult(
                latestCaptureResult, dstBuffer, sourceSize,
                croppedSize, fullSize, jpegOrientation, isVertical);
        PanoramaPhotoMaker.runPostProcess(outer, captureResult);
    }

    @Override
    public void onPanoramaThumbnailData(DirectBuffer dstBuffer, Size size) {
        try {
            // Blocks for at most 3 seconds; on timeout the thumbnail is not sent at all and a
            // generic -1 error goes to the panorama event callback instead.
            latestCaptureResult = outer.mLatestRepeatingCaptureResult.get(3L, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            CLog.e(PanoramaPhotoMaker.getPanoramaTag(),
                    "onPanoramaThumbnailData fail - can't get latestCaptureResult, " + e);
            PanoramaPhotoMaker.postGenericError(outer);
            return;
        }
        // The node's raw buffer is described as YUV_420_888 of the node-given size, with strides
        // derived from that size and the capture result just fetched.
        ImageBuffer imageBuffer = ImageBuffer.wrap(dstBuffer,
                ImageInfo.create(info -> fillThumbnailInfo(size, info)));
        CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(
                PanoramaPhotoMaker.getPanoramaTag(), outer.mThumbnailCallback, imageBuffer, outer.mCamDevice);
    }

    @Override
    public void onPanoramaProgressStitching(int progress) {
        Optional.ofNullable(getEventCallback())
                .ifPresent(callback -> notifyProgressStitching(progress, callback));
    }

    @Override
    public void onPanoramaError(int error) {
        Optional.ofNullable(getEventCallback())
                .ifPresent(callback -> notifyError(error, callback));
    }

    /**
     * Example: node progress 50 gives 0.5 * 95 = 47.5, cast down to 47; node progress 100 gives
     * 95, and the maker later sends 100 itself in notifyCaptureResultInternal.
     */
    private void notifyProgressStitching(int progress, PanoramaEventCallback callback) {
        // node progress is scaled to 95%, the rest is reported when the result file is ready
        callback.onProgressStitching(
                (int) ((progress / 100.0f) * 95.0f), outer.mCamDevice);
    }

    private void notifyPanoramaEvent(int msgType, PanoramaEventCallback callback) {
        // Only message types 0, 1 and 2 are mapped to callback methods; any other value is dropped
        // without logging.
        switch (msgType) {
            case 0:
                callback.onCaptured(outer.mCamDevice);
                break;
            case 1:
                callback.onCapturedMaxFrames(outer.mCamDevice);
                break;
            case 2:
                callback.onMoveSlowly(outer.mCamDevice);
                break;
        }
    }

    private void sendLivePreviewData(byte[] data, PanoramaEventCallback callback) {
        callback.onLivePreviewData(data, outer.mCamDevice);
    }

    private void sendUIImageData(byte[] data, PanoramaEventCallback callback) {
        callback.onUIImageData(data, outer.mCamDevice);
    }

    private void fillThumbnailInfo(Size thumbnailSize, ImageInfo thumbnailInfo) {
        thumbnailInfo.setSize(thumbnailSize);
        thumbnailInfo.setFormat(ImageFormat.YUV_420_888);
        thumbnailInfo.setStrideInfo(new StrideInfo(thumbnailSize));
        thumbnailInfo.setCaptureResult(latestCaptureResult);
    }

    private void notifyError(int error, PanoramaEventCallback callback) {
        callback.onError(error, outer.mCamDevice);
    }

    private void notifyDirectionChanged(int directionEnum, PanoramaEventCallback callback) {
        callback.onDirectionChanged(directionEnum, outer.mCamDevice);
    }

    private void notifyRectChanged(Point rect, PanoramaEventCallback callback) {
        // The point is flattened to its x and y values; the receiver gets two ints, not the Point.
        callback.onRectChanged(rect.x, rect.y, outer.mCamDevice);
    }

    private PanoramaEventCallback getEventCallback() {
        return outer.mMakerCallbackManager.getPanoramaEventCallback();
    }
}
