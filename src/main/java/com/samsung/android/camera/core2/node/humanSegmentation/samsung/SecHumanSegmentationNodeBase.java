/*
 * Runs human segmentation through a native library. The constructor checks the init parameters and
 * callback and caches the sensor active array size. onInitialized sends the init command and
 * throws on a nonzero status before calling the superclass. Each YUV frame is wrapped with its
 * faces and the active array size; a non-null mask goes to onSegmentationData, a null one to
 * onError, and the frame itself is returned unchanged. setDeviceOrientation sends the angle
 * through tryNativeCall and then records it.
 */
package com.samsung.android.camera.core2.node.humanSegmentation.samsung;

import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.humanSegmentation.HumanSegmentationNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.sec.android.app.TraceWrapper;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public abstract class SecHumanSegmentationNodeBase extends HumanSegmentationNodeBase {

    /**
     * Init returns an Integer status where 0 means success.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_INIT = new NativeNode.Command<Integer>(
            0,
            HumanSegmentationInitParam.class) {
    };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_DEVICE_ORIENTATION = new NativeNode.Command<Integer>(
            2,
            int.class) {
    };

    /**
     * Returns the RGBA mask bytes; a null result is treated as failure in processPictureYuv.
     */
    private static final NativeNode.Command<byte[]> NATIVE_COMMAND_PROCESS_SEGMENTATION = new NativeNode.Command<byte[]>(
            3,
            HumanSegmentationProcessParam.class) {
    };

    private final HumanSegmentationInitParam mHumanSegmentationInitParam;
    private final Rect mActiveArraySize;
    private final HumanSegmentationNodeBase.NodeCallback mNodeCallback;
    /**
     * Updated only after the native orientation status passes, so a nonzero status leaves the
     * previous value.
     */
    private int mDeviceOrientation;

    public SecHumanSegmentationNodeBase(int id, CLog.Tag tag, HumanSegmentationInitParam humanSegmentationInitParam,
            HumanSegmentationNodeBase.NodeCallback callback) {
        // The node is created as dependable, and both arguments are checked before any field is
        // set.
        super(id, tag, true);
        ConditionChecker.checkNotNull(humanSegmentationInitParam, "humanSegmentationInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        CLog.i(tag, "SecHumanSegmentationNode - %s, callback %s", humanSegmentationInitParam, callback);
        mHumanSegmentationInitParam = humanSegmentationInitParam;
        // Read once from the capability and reused for every frame.
        mActiveArraySize = humanSegmentationInitParam.camCapability.getSensorInfoActiveArraySize();
        mNodeCallback = callback;
    }

    public static void checkDeviceOrientationResult(Integer result) {
        // Any status other than 0 becomes an InvalidOperationException. The value arrives through
        // Optional.ifPresent, so it is never null when unboxed here.
        if (result != 0) {
            String message = String.format(Locale.UK,
                    "tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION) is failed(%d)", result);
            throw new InvalidOperationException(message);
        }
    }

    private byte[] processSegmentation(ImageBuffer sourceImgBuffer) {
        CLog.i(getNodeTag(), "processSegmentation");
        // The trace section opened here is closed after the native call returns.
        TraceWrapper.traceBegin(getNodeTag() + "-processSegmentation");
        ImageInfo sourceImageInfo = sourceImgBuffer.getImageInfo();
        HumanSegmentationProcessParam processParam = new HumanSegmentationProcessParam(
                sourceImgBuffer,
                sourceImageInfo.getSize(),
                sourceImageInfo.getStrideInfo(),
                SemCaptureResult.get(sourceImageInfo.getCaptureMetadata(), CaptureResult.STATISTICS_FACES),
                mActiveArraySize
        );
        CLog.i(getNodeTag(), "processSegmentation " + processParam);
        byte[] rgbaMask = nativeCall(NATIVE_COMMAND_PROCESS_SEGMENTATION, processParam);
        TraceWrapper.traceEnd();
        return rgbaMask;
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public void onDeinitialized() {
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> tryCommands) {
        int initResult = nativeCall(NATIVE_COMMAND_INIT, mHumanSegmentationInitParam);
        // On a nonzero status the superclass initialisation never runs.
        if (initResult != 0) {
            String message = String.format(Locale.UK, "onInitialized - nativeCall(NATIVE_COMMAND_INIT) is failed(%d)",
                    initResult);
            throw new InvalidOperationException(message);
        }
        super.onInitialized(tryCommands);
    }


    @Override
    public ImageBuffer processPictureYuv(ImageBuffer output, ExtraBundle extra) {
        CLog.i(getNodeTag(), "processPictureYuv E");
        byte[] rgbaMask = processSegmentation(output);
        // Exactly one callback fires per frame.
        if (rgbaMask != null) {
            mNodeCallback.onSegmentationData(rgbaMask);
        } else {
            mNodeCallback.onError();
        }
        CLog.i(getNodeTag(), "processPictureYuv X");
        // The input buffer is passed on as is; the mask goes only to the callback.
        return output;
    }

    @Override
    public void setDeviceOrientation(int orientationDegree) {
        AppUtils.logInfoWithInt("setDeviceOrientation ", orientationDegree, getNodeTag());
        // A null from tryNativeCall skips the status check, and the orientation is still stored.
        Optional.ofNullable(tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION, orientationDegree))
                .ifPresent(SecHumanSegmentationNodeBase::checkDeviceOrientationResult);
        mDeviceOrientation = orientationDegree;
    }
}
