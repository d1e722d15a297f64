/*
 * Runs the container's image through a draft recovery node chain and puts the processed buffer
 * back into the container. The chain is first created from the camera capability and result format
 * held in the extra bundle, then configured with the image info; both calls must come before
 * getNodeChain().processFull. This module always works on the container it is passed and does not
 * look at the extra container.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import app.beltetra.AppUtils;

import android.graphics.ImageFormat;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.DraftNodeChainAccessor;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainCreator;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Optional;

public class PostSavingModuleDraftRecoveryProcess extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingModuleDraftRecoveryProcess");
    private final DraftNodeChainAccessor mDraftRecoveryNodeChainAccessor;

    public PostSavingModuleDraftRecoveryProcess(DraftNodeChainAccessor draftNodeChainAccessor) {
        mDraftRecoveryNodeChainAccessor = draftNodeChainAccessor;
    }

    @NonNull
    @Override
    public String getName() {
        return "PostSavingModuleDraftRecoveryProcess";
    }

    @Override
    public void runModule(@NonNull SavingInfoContainer savingInfoContainer) {
        PLog.i(TAG, "runModule E");
        ExtraBundle extraBundle = savingInfoContainer.getExtraBundle();
        CamCapability camCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);
        // The result format falls back to ImageFormat.JPEG when the bundle has no
        // INFO_RESULT_IMAGE_FORMAT entry.
        int resultImgFormat = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT)).orElse(ImageFormat.JPEG);
        ImageBuffer imageBuffer = savingInfoContainer.getImageBuffer();
        // Rewinds the buffer so the chain reads it from its start.
        imageBuffer.rewind();
        mDraftRecoveryNodeChainAccessor.createNodeChain(new NodeChainCreator.Bundle.Builder(camCapability)
                .setResultFormat(resultImgFormat).build());
        mDraftRecoveryNodeChainAccessor.configureNodeChain(savingInfoContainer.getImageBuffer().getImageInfo(), camCapability, extraBundle);
        // On failure the exception is logged and the container keeps its original buffer, so the
        // following modules still run with the unprocessed image.
        try {
            imageBuffer = (ImageBuffer) mDraftRecoveryNodeChainAccessor.getNodeChain().processFull(ImageBuffer.class, imageBuffer, extraBundle);
            savingInfoContainer.setImageBuffer(imageBuffer);
        } catch (Exception e) {
            AppUtils.logErrorWithException("runModule: draftRecoveryNodeChain processing is failed - skip process and move to next process : ", e, TAG);
        }
        PLog.i(TAG, "runModule X");
    }
}
