/*
 * Takes frames from an ImageReader for one kind of preview stream and hands each frame to the
 * callback the device implementation maps to that reader. For the main preview it can run a
 * dummy-frame replacer that dumps or replaces the frame before delivery. Main and sub preview
 * frames are looked up in the preview callback table, and depth frames in the depth table. Missing
 * frames and frames with a non-positive timestamp are dropped. The image is closed when the
 * callback returns, so callbacks must not keep it.
 */
package com.samsung.android.camera.core2.device;

import android.media.Image;
import android.media.ImageReader;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DummyFrameReplacer;

import java.util.Optional;

class CamDevicePrevTypeImgAvailableCallback implements ImageReader.OnImageAvailableListener {
    /**
     * Stays null unless this is a MAIN_PREVIEW listener and the replacer was enabled at
     * construction; the per-frame null check relies on that.
     */
    private DummyFrameReplacer mDummyFrameReplacer;

    public enum PrevType {
        MAIN_PREVIEW,
        SUB_PREVIEW,
        DEPTH
    }

    private final CamCapability mCamCapability;

    private final CamDeviceImpl mCamDeviceImpl;

    private final PrevType mPrevType;

    private final CLog.Tag TAG;

    public CamDevicePrevTypeImgAvailableCallback(@NonNull CamDeviceImpl camDeviceImpl, @NonNull PrevType prevType) {
        ConditionChecker.checkNotNull(camDeviceImpl, "camDeviceImpl");

        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = mCamDeviceImpl.getCamCapability();
        TAG = mCamDeviceImpl.getTAG();

        mPrevType = prevType;

        // The replacer is created only here, so enabling it later has no effect on an existing
        // listener.
        if (PrevType.MAIN_PREVIEW == mPrevType) {
            mDummyFrameReplacer = DummyFrameReplacer.isDummyFrameReplacerEnabled() ? new DummyFrameReplacer(mCamCapability) : null;
        }
    }

    private void executeDummyFrameReplacer(@NonNull Image image) {
        // The mode is read again for every frame. 1 dumps the image, 2 replaces its content, and
        // any other value only logs a warning, so the frame then goes on without the replacer
        // touching it.
        int mode = DummyFrameReplacer.getDummyFrameReplacerMode();
        switch (mode) {
            case 1: // dump
                mDummyFrameReplacer.dumpImage(image);
                break;
            case 2: // replace
                mDummyFrameReplacer.replaceImage(image);
                break;
            default:
                CLog.w(TAG, "PrevTypeImgAvailableCallback(%s) executeDummyFrameReplacer - not supported mode(%d)",
                       mPrevType, mode);
        }
    }

    private void deliverPreviewFrame(@NonNull Image image, @NonNull CamDevice.PreviewCallback cb) {
        cb.onPreviewFrame(image, mCamCapability);
    }

    private void deliverPreviewDepth(@NonNull Image image, @NonNull CamDevice.PreviewDepthCallback cb) {
        cb.onPreviewDepth(image, mCamCapability);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Locking the reader serializes this handler with any other code that synchronizes on the
        // same reader object.
        synchronized (reader) {
            // acquireLatestImage skips older queued frames and returns null when none is new.
            // Try-with-resources closes the image on every path, early returns included.
            try (Image image = reader.acquireLatestImage()) {
                if (null == image) {
                    CLog.w(TAG, "PrevTypeImgAvailableCallback(%s) onImageAvailable - no new image is available",
                           mPrevType);
                    return;
                }

                // The replacer runs before the timestamp check, so frames that are then discarded
                // for an invalid timestamp are still dumped or replaced.
                if (null != mDummyFrameReplacer) {
                    executeDummyFrameReplacer(image);
                }

                // A zero or negative timestamp marks the frame as unusable, and it is dropped
                // without reaching any callback.
                if (image.getTimestamp() <= 0) {
                    CLog.w(TAG, "PrevTypeImgAvailableCallback(%s) onImageAvailable - timeStamp(%d) is invalid",
                           mPrevType, image.getTimestamp());
                    return;
                }

                switch (mPrevType) {
                    case MAIN_PREVIEW:
                    case SUB_PREVIEW:
                        // If no callback is mapped to this reader, the frame is simply dropped.
                        Optional.ofNullable(mCamDeviceImpl.getPreviewCbMappingTable().get(reader))
                                .ifPresent(cb -> deliverPreviewFrame(image, cb));
                        break;
                    case DEPTH:
                        Optional.ofNullable(mCamDeviceImpl.getPreviewDepthCbMappingTable().get(reader))
                                .ifPresent(cb -> deliverPreviewDepth(image, cb));
                        break;
                }
            } catch (RuntimeException e) {
                // A RuntimeException is logged, not rethrown, so a failing callback or replacer
                // does not propagate out of the listener.
                CLog.e(TAG, "PrevTypeImgAvailableCallback(%s) onImageAvailable - %s", mPrevType, e);
            }
        }
    }
}
