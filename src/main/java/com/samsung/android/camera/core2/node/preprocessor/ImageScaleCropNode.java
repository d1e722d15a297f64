/*
 * Picture-stage node that repacks a YUV (NV21) frame into a new buffer sized to the capture size
 * stored in the cookie. It does this only when that target fits inside the frame and is not equal
 * to it. Frames that already match, or that the target would not fit inside, pass through
 * unchanged. Any failure is reported once through the callback and produces a null result. The
 * camera capability is only null-checked; neither the constructor nor reconfigure keeps it.
 */
package com.samsung.android.camera.core2.node.preprocessor;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Objects;

/**
 * Crop Node
 *
 * Crops a yuv picture to the requested capture size if needed.
 */
public class ImageScaleCropNode extends Node {
    private static final CLog.Tag IMAGE_SCALE_CROP_TAG = new CLog.Tag("ImageScaleCropNode");
    private final NodeCallback mNodeCallback;

    public interface NodeCallback {
        void onError();
    }

    public ImageScaleCropNode(CamCapability camCapability, NodeCallback callback) {
        super(100, IMAGE_SCALE_CROP_TAG, false);
        ConditionChecker.checkNotNull(camCapability, "camCapability");
        ConditionChecker.checkNotNull(callback, "callback");
        this.mNodeCallback = callback;
    }

    private static void applySize(Size size, ImageInfo imageInfo) {
        imageInfo.setSize(size);
    }

    /**
     * Returns true only when the target differs from the source and is no larger in either
     * dimension. For example, 4000x3000 to 4000x2250 gives true, equal sizes give false, and
     * 4000x3000 to 4080x2296 gives false because the width grows. A null target with a non-null
     * source throws NullPointerException, which processPictureYuv catches.
     */
    public boolean isCropEnabled(Size srcSize, Size dstSize) {
        if (Objects.equals(srcSize, dstSize)) {
            return false;
        }
        if (dstSize.getWidth() <= srcSize.getWidth() && dstSize.getHeight() <= srcSize.getHeight()) {
            return true;
        }
        return false;
    }

    public void reconfigure(CamCapability camCapability) {
    }

    public static void setImageSize(Size size, ImageInfo imageInfo) {
        applySize(size, imageInfo);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle cookie) {
        // The whole step runs under the node's lock, so pictures pass through it one at a time.
        synchronized (this) {
            CLog.i(IMAGE_SCALE_CROP_TAG, "processPictureYuv E");
            try {
                ImageInfo imageInfo = imageBuffer.getImageInfo();
                Size targetSize = cookie.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE); // YUV image size
                if (!isCropEnabled(imageInfo.getSize(), targetSize)) {
                    CLog.i(IMAGE_SCALE_CROP_TAG, "processPictureYuv: no need to crop.");
                    CLog.i(IMAGE_SCALE_CROP_TAG, "processPictureYuv X");
                    return imageBuffer;
                }
                CLog.i(IMAGE_SCALE_CROP_TAG, "processPictureYuv: crop image to %s", targetSize);
                // The target info is a copy of the source info with only the size replaced through
                // setImageSize.
                ImageInfo targetImageInfo = ImageInfo.createAfterCopy(imageInfo, info -> setImageSize(targetSize, info));
                // The source buffer takes the target info before packing, so from here on it no
                // longer reports its original size.
                imageBuffer.setImageInfo(targetImageInfo);
                // The new buffer holds NV21 data for the target size, at 1.5 bytes per pixel.
                ImageBuffer targetImageBuffer = ImageBuffer.allocate(ImageUtils.getNV21BufferSize(targetImageInfo.getSize()));

                // Pack the NV21 data into the target size
                if (!ImageUtils.convertNV21ToPackedNV21(imageBuffer, targetImageBuffer)) {
                    throw new InvalidOperationException("convertNV21ToPackedNV21 failed");
                }
                FileUtils.dumpImageIfEnabled(targetImageBuffer, "scaled_input_img", targetImageBuffer.getImageInfo());
                CLog.i(IMAGE_SCALE_CROP_TAG, "processPictureYuv X");
                return targetImageBuffer;
            } catch (Exception e) {
                CLog.e(getNodeTag(), "processPictureYuv X: fail - " + e);
                this.mNodeCallback.onError();
                return null;
            }
        }
    }
}
