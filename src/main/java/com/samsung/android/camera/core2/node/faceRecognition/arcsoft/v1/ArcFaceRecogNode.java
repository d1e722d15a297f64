/*
 * Face recognition on preview frames through a native library. Initialization registers the
 * feature-data native callback, then runs the native init command; a failed init throws, and base
 * initialization is skipped. Other threads can queue feature-data requests through
 * requestFRFeatureData. Each custom preview frame takes at most one queued request, sends it to
 * the native side, and then asks the native side to extract features for the frame's face IDs and
 * outline points. Extracted features come back asynchronously through the native callback and go
 * to NodeCallback.onExtractFeatureData; a failed extraction call reports onError(-1).
 */
package com.samsung.android.camera.core2.node.faceRecognition.arcsoft.v1;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.FRFeatureDataRequest;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.faceRecognition.FaceRecogNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ArcFaceRecogNode extends FaceRecogNodeBase {
    private static final CLog.Tag ARC_FACE_RECOGNITION_V1_TAG = new CLog.Tag("V1/" + ArcFaceRecogNode.class.getSimpleName());

    /**
     * Receives both asynchronous feature results and extraction errors.
     */
    private final NodeCallback mNodeCallback;

    //============================================================================================
    // Native commands
    //============================================================================================
    private static final Command<Boolean> NATIVE_COMMAND_INIT = new Command<Boolean>
            (100) {};

    private static final Command<Boolean> NATIVE_COMMAND_PROCESS_EXTRACT_FEATURES_BG = new Command<Boolean>
            (101, BufferInfo.class, int[].class, float[].class) {};

    private static final Command<Void> NATIVE_COMMAND_REQUEST_FACE_RECOGNITION = new Command<Void>
            (102, int[].class, long[].class, Integer.class) {};
    //--------------------------------------------------------------------------------------------

    private final BlockingQueue<FRFeatureDataRequest> mRequestDataQueue = new LinkedBlockingQueue<>();

    public ArcFaceRecogNode (Size previewSize, NodeCallback callback) {
        // Java requires the super call first, so previewSize reaches the base constructor, and
        // both arguments are logged, before the null checks below run.
        super(220100, ARC_FACE_RECOGNITION_V1_TAG, true, previewSize);
        CLog.v(ARC_FACE_RECOGNITION_V1_TAG, "ArcFaceRecogNode - previewSize %s, callback %s", previewSize, callback);

        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");

        mNodeCallback = callback;
    }

    /**
     * Native callback with ID 1, which forwards each extracted feature array directly to the node
     * callback.
     */
    private final NativeCallback<FaceRecognitionFeatureData[], Void, Void> mArcFRExtractFeaturesDataNativeCallback
            = new NativeCallback<FaceRecognitionFeatureData[], Void, Void>(1) {
        @Override
        public void onPostEventFromNative(FaceRecognitionFeatureData[] faceRecognitionFeatureData, Void aVoid, Void aVoid2) {
            CLog.i(ARC_FACE_RECOGNITION_V1_TAG, "mArcFRExtractFeaturesDataNativeCallback - FaceFrFeature Size %d", faceRecognitionFeatureData.length);
            mNodeCallback.onExtractFeatureData(faceRecognitionFeatureData);
        }
    };

    @Override
    protected synchronized void onInitialized(Map<Command<?>, Object[]> initializeParams) {
        // The callback is registered before the native init command, so it is in place when the
        // library starts.
        setNativeCallback(mArcFRExtractFeaturesDataNativeCallback);

        // Initialization stops with an exception on failure, and super.onInitialized runs only
        // after a successful init.
        Boolean ret = nativeCall(NATIVE_COMMAND_INIT);
        if (!ret) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        super.onInitialized(initializeParams);
    }

    @Override
    protected void processCustomPreviewInternal(ImageBuffer image, ExtraBundle extraInfoResult) {
        CLog.v(ARC_FACE_RECOGNITION_V1_TAG, "processCustomPreviewInternal");

        // Face IDs and outline points from the bundle are passed unchanged to the extraction
        // command.
        int[] faceIDs = extraInfoResult.get(ExtraBundle.DATA_FACE_IDS);
        float[] faceOutlinePoints = extraInfoResult.get(ExtraBundle.DATA_FACE_OUTLINE_POINT);

        FRFeatureDataRequest requestData = null;
        try {
            // Checking the size first means take never waits on an empty queue. For example, three
            // queued requests are consumed over three frames.
            if (mRequestDataQueue.size() > 0) {
                requestData = mRequestDataQueue.take();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt flag is restored; requestData stays null, so this frame sends no
            // request but still runs extraction.
            Thread.currentThread().interrupt();
        }

        BufferInfo buffer = new BufferInfo(image, image.getImageInfo().getSize(), image.getImageInfo().getStrideInfo());
        CLog.v(ARC_FACE_RECOGNITION_V1_TAG, "Face recognition - %s", buffer);

        // A pending request is sent before the extraction call in the same frame.
        if (requestData != null) {
            CLog.e(ARC_FACE_RECOGNITION_V1_TAG, "FaceRecognitionProcessTask - NATIVE_COMMAND_REQUEST_FACE_RECOGNITION = " + requestData.requestFaceCount);
            nativeCall(NATIVE_COMMAND_REQUEST_FACE_RECOGNITION, requestData.requestFaceIDs, requestData.requestTags, requestData.requestFaceCount);
        }

        // The Boolean only signals whether the call succeeded; the features themselves arrive
        // later through the native callback.
        Boolean ret = nativeCall(NATIVE_COMMAND_PROCESS_EXTRACT_FEATURES_BG, buffer, faceIDs, faceOutlinePoints);
        if (!ret) {
            CLog.e(ARC_FACE_RECOGNITION_V1_TAG, "Face recognition fail - extractFeatures fail.");
            mNodeCallback.onError(-1);
        }
    }

    @Override
    public void requestFRFeatureData(FRFeatureDataRequest request) {
        CLog.i(ARC_FACE_RECOGNITION_V1_TAG, "requestFRFeatureData : faceCount = " + request.requestFaceCount);
        // The queue holds a new FRFeatureDataRequest built from the caller's request, not the
        // caller's object.
        FRFeatureDataRequest data = new FRFeatureDataRequest(request);
        try {
            // Any exception from queueing is logged and swallowed, so the caller is not told the
            // request was dropped.
            mRequestDataQueue.add(data);
        } catch (Exception e) {
            CLog.e(ARC_FACE_RECOGNITION_V1_TAG, "requestFRFeatureData fail - " + e);
        }
    }

    @Override
    public boolean needProcessCustom() {
        return super.needProcessCustom();
    }
}
