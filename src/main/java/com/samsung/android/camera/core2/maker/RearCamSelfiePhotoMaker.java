/*
 * Creates the rear camera selfie preview path on top of BeautyPhotoMaker. It wraps the app's
 * preview surface in a private surface set to NV21, a scaling mode and the sensor orientation. If
 * a setting fails, the private surface is released before the error reaches the caller. This maker
 * also gives its own shooting mode and log tag.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.NativeUtils;

import java.util.Objects;

/**
 * Photo maker for rear camera selfie shots, based on BeautyPhotoMaker.
 */
@SuppressWarnings("RedundantIfStatement")
class RearCamSelfiePhotoMaker extends BeautyPhotoMaker {
    private static final CLog.Tag REAR_CAM_SELFIE_PHOTO_TAG = new CLog.Tag(RearCamSelfiePhotoMaker.class.getSimpleName());

    public RearCamSelfiePhotoMaker(Handler hdlr, Context ctx) {
        super(RearCamSelfiePhotoMaker.class, ctx, hdlr);
    }

    @Override
    protected Surface createPrivatePreviewSurface(Surface previewSurface, CamCapability cap, int lensFacing) {
        CLog.v(REAR_CAM_SELFIE_PHOTO_TAG, "createPrivatePreviewSurface - %s, lensFacing %d, sensorOrientation %d",
                previewSurface, lensFacing, cap.getSensorOrientation());
        Surface privatePreviewSurface = null;
        // A null preview surface returns null without creating anything.
        if (previewSurface != null) {
            try {
                privatePreviewSurface = NativeUtils.createPrivateSurface(previewSurface);
                // Each setter can throw BufferQueueAbandonedException. Both catch blocks release
                // the partly set-up surface.
                NativeUtils.setSurfaceFormat(privatePreviewSurface, ImageFormat.NV21, true);
                NativeUtils.setScalingMode(privatePreviewSurface, 1);
                // requireNonNull throws when the capability has no sensor orientation. That
                // exception is rethrown after the surface is released.
                NativeUtils.setSurfaceOrientation(privatePreviewSurface,
                        0,
                        Objects.requireNonNull(cap.getSensorOrientation()));
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                // Here the private surface exists only if createPrivateSurface itself did not
                // throw.
                if (privatePreviewSurface != null) {
                    privatePreviewSurface.release();
                }
                // Reports an abandoned buffer queue as an IllegalArgumentException that carries
                // the original message.
                throw new IllegalArgumentException("set attribute for privatePreviewSurface fail - " + e);
            } catch (RuntimeException e) {
                // Any other runtime failure, such as a missing sensor orientation, is rethrown
                // unchanged.
                if (privatePreviewSurface != null) {
                    privatePreviewSurface.release();
                }
                throw e;
            }
        }
        return privatePreviewSurface;
    }

    @Override
    public int getMakerShootingMode() {
        return 27;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return REAR_CAM_SELFIE_PHOTO_TAG;
    }
}
