/*
 * Abstract base for panorama capture nodes. It sets the controls that subclasses implement: device
 * orientation, a motion-stitching toggle, and starting, stopping and cancelling capture. The
 * horizontal and vertical view-angle factor getters return 0 unless overridden. PanoramaInitParam
 * is a mutable bag of settings; its ten-argument constructor leaves cacheDir and context null, so
 * those must be assigned separately. NodeCallback carries every output: live preview, thumbnail
 * and UI image data, notifications, stitching progress, rectangle and direction changes, errors,
 * and the final capture result.
 */
package com.samsung.android.camera.core2.node.panorama;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;

import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;

import java.io.File;
import java.util.Locale;

public abstract class PanoramaNodeBase extends Node {

    public PanoramaNodeBase(int nodeId, CLog.Tag nodeTag, boolean isExclusive) {
        super(nodeId, nodeTag, isExclusive);
    }

    public abstract int getDeviceOrientation();

    /**
     * Both factor getters default to 0 for subclasses that do not provide a factor.
     */
    public float getHorizontalViewAngleFactor() {
        return 0;
    }

    public float getVerticalViewAngleFactor() {
        return 0;
    }

    public abstract boolean getMotionStitchingEnable();

    public abstract void setDeviceOrientation(int deviceOrientation);

    public abstract void setMotionStitchingEnable(boolean enable);

    public abstract void startCapture();

    public abstract void stopCapture();

    public abstract void cancelCapture();

    /**
     * Fields are public and non-final, so any holder can change them after construction. The
     * no-argument constructor leaves numbers at 0 and references null.
     */
    public static class PanoramaInitParam {
        public int maxHorizontalRate;
        public int maxVerticalRate;
        public int scaleRate;
        public int cameraOrientation;
        public int lensFacing;
        public int maxFrameCount;
        public float verticalViewAngle;
        public float horizontalViewAngle;
        public Size previewSize;
        public Size thumbnailSize;
        public File cacheDir;
        public Context context;

        public PanoramaInitParam() {
        }

        public PanoramaInitParam(int maxHorizontalRate, int maxVerticalRate, int scaleRate, int cameraOrientation,
                int lensFacing, int maxFrameCount, float verticalViewAngle, float horizontalViewAngle, Size previewSize,
                Size thumbnailSize) {
            this.maxHorizontalRate = maxHorizontalRate;
            this.maxVerticalRate = maxVerticalRate;
            this.scaleRate = scaleRate;
            this.cameraOrientation = cameraOrientation;
            this.lensFacing = lensFacing;
            this.maxFrameCount = maxFrameCount;
            this.verticalViewAngle = verticalViewAngle;
            this.horizontalViewAngle = horizontalViewAngle;
            this.previewSize = previewSize;
            this.thumbnailSize = thumbnailSize;
        }

        /**
         * Locale.UK keeps '.' as the decimal separator for the float angles whatever the device
         * locale is. The context field is not printed.
         */
        @Override
        public String toString() {
            return String.format(Locale.UK,
                    "PanoramaInitParam - maxHorizontalRate %d, maxVerticalRate %d, scaleRate %d, cameraOrientation %d, lensFacing %d, maxFrameCount %d, verticalViewAngle %f, horizontalViewAngle %f, previewSize %s, thumbnailSize %s, cacheDir %s",
                    maxHorizontalRate, maxVerticalRate, scaleRate, cameraOrientation, lensFacing, maxFrameCount,
                    verticalViewAngle, horizontalViewAngle, previewSize, thumbnailSize, cacheDir);
        }
    }

    public interface NodeCallback {
        void onPanoramaLivePreviewData(byte[] data);

        void onPanoramaThumbnailData(DirectBuffer directBuffer, Size size);

        void onPanoramaUIImageData(byte[] data);

        void onPanoramaNotify(int notifyId);

        void onPanoramaProgressStitching(int progress);

        void onPanoramaRectChanged(Point rect);

        /**
         * Delivers the result buffer with the preview and thumbnail sizes, the width and height
         * counts, and a validity flag.
         */
        void onPanoramaCaptureResult(DirectBuffer directBuffer, Size previewSize, Size thumbnailSize, int widthCount,
                int heightCount, boolean isValid);

        void onPanoramaError(int errorId);

        void onPanoramaDirectionChanged(int direction);
    }

}
