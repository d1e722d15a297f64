/*
 * Facial attribute node that analyses frames from the custom FA port in native code. The
 * constructor registers a native callback that forwards the frame number and result bytes to
 * onFacialAttributeResult. onInitialized runs native INIT with the preview size and throws if it
 * fails. For each frame, the buffer is wrapped with its size and stride and sent to native PROCESS
 * with the face rects and outline points from its bundle. A non-zero result is logged and also
 * reported through onError.
 */
package com.samsung.android.camera.core2.node.facialAttribute.samsung.v1;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Map;

/**
 * Facial attribute node. Each frame from the face landmark node comes with its face rects and
 * outline points; the native analyser posts the attributes of a frame through its callback.
 */
public class FacialAttrNode extends FacialAttrNodeBase {
    private static final CLog.Tag SEC_FACIAL_ATTRIBUTE_V1_TAG = new CLog.Tag("V1/FacialAttrNode");

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Integer>(101, BufferInfo.class, Rect[].class, float[].class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACIAL_EXPRESSION_MODE =
            new NativeNode.Command<Void>(102, Boolean.class) {
            };
    private static final int NATIVE_CALLBACK_FACIAL_ATTRIBUTE_DATA = 1;

    private final NodeCallback mNodeCallback;
    /**
     * Volatile so getFacialExpressionMode on any thread sees the last value set. It is not passed
     * to native INIT; it reaches native only through SET_FACIAL_EXPRESSION_MODE.
     */
    private volatile boolean mFacialExpressionMode;

    public FacialAttrNode(Size previewSize, NodeCallback callback) {
        super(240100, SEC_FACIAL_ATTRIBUTE_V1_TAG, true, previewSize);

        mNativeCallbacks.put(NATIVE_CALLBACK_FACIAL_ATTRIBUTE_DATA, new NativeNode.NativeCallback<Long, byte[], Void>() {
            @Override
            public void onPostEventFromNative(Long frameNumber, byte[] result, Void unused) {
                // The boxed frame number is unboxed to long for the node callback.
                mNodeCallback.onFacialAttributeResult(frameNumber, result);
            }
        });

        // A null previewSize has already gone to the super constructor by this point; these checks
        // reject null before the callback is stored.
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> pendingCalls) {
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        super.onInitialized(pendingCalls);
    }

    @Override
    public void setFacialExpressionMode(boolean enable) {
        CLog.i(getNodeTag(), "setFacialExpressionMode - %b", enable);
        mFacialExpressionMode = enable;
        tryNativeCall(NATIVE_COMMAND_SET_FACIAL_EXPRESSION_MODE, enable);
    }

    @Override
    public boolean getFacialExpressionMode() {
        return mFacialExpressionMode;
    }

    @Override
    protected void processCustomPreviewInternal(ImageBuffer previewBuffer, ExtraBundle extra) {
        ImageInfo imageInfo = previewBuffer.getImageInfo();
        BufferInfo bufferInfo = new BufferInfo(previewBuffer, imageInfo.getSize(), imageInfo.getStrideInfo());
        // Either bundle entry may be absent. Missing faces are logged as a count of 0, and both
        // values go to native as null.
        Rect[] faces = extra.get(ExtraBundle.DATA_FACES);
        float[] outlinePoints = extra.get(ExtraBundle.DATA_FACE_OUTLINE_POINT);
        CLog.v(getNodeTag(), "processCustomPreviewInternal - %s, faces %d", bufferInfo, faces == null ? 0 : faces.length);

        int result = nativeCall(NATIVE_COMMAND_PROCESS, bufferInfo, faces, outlinePoints);
        // The same non-zero code is both logged and passed to onError; a zero result sends nothing
        // here, because results arrive through the native callback.
        if (result != 0) {
            CLog.e(getNodeTag(), "processCustomPreviewInternal fail - process facial attribute fail(%d)", result);
            mNodeCallback.onError(result);
        }
    }
}
