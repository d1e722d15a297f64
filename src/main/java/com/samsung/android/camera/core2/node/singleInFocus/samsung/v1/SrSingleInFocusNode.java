/*
 * Runs a native single-in-focus pass on a captured YUV picture, but only when the extra bundle's
 * PROCESS_FAIL_INFO equals 1. For any other value, or when it is absent, the picture comes back
 * untouched. The pixels are copied into a direct buffer kept across calls, processed by native
 * command 101 after init command 100, and wrapped with the input's image info. Any failure on this
 * path logs a warning and returns the original picture, so capture carries on.
 */
package com.samsung.android.camera.core2.node.singleInFocus.samsung.v1;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.singleInFocus.samsung.SingleInFocusNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Map;
import java.util.Optional;

public class SrSingleInFocusNode extends SingleInFocusNodeBase {
    private static final CLog.Tag SR_SIF_V1_TAG = new CLog.Tag("V1/SrSingleInFocusNode");
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT = new NativeNode.Command<Boolean>(100) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_SIF = new NativeNode.Command<Boolean>(101, DirectBuffer.class, BufferInfo.class) {};

    /**
     * Reused while successive pictures have the same capacity; deinitialize drops it, so the next
     * picture allocates a fresh buffer.
     */
    private DirectBuffer mResult;

    public SrSingleInFocusNode() {
        super(3500100, SR_SIF_V1_TAG, true);
    }

    @Override
    public void deinitialize() {
        mResult = null;
        super.deinitialize();
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> args) {
        super.onInitialized(args);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer yuvImage, ExtraBundle extra) {
        CLog.i(SR_SIF_V1_TAG, "processPictureYuv E");
        Integer processFailInfo = extra.get(ExtraBundle.PROCESS_FAIL_INFO);
        // Testing for null first avoids calling equals on an absent value; a value of 0 or 2, for
        // example, takes the skip path.
        if (processFailInfo != null && processFailInfo.equals(1)) {
            ImageInfo imageInfo = yuvImage.getImageInfo();
            try {
                // Init is issued again for every picture on this path, and a false result becomes
                // an exception that the catch below absorbs.
                if (nativeCall(NATIVE_COMMAND_INIT)) {
                    BufferInfo bufferInfo = new BufferInfo(yuvImage, imageInfo.getSize(), imageInfo.getStrideInfo());
                    if (mResult == null || mResult.capacity() != yuvImage.capacity()) {
                        Optional.ofNullable(mResult).ifPresent(DirectBuffer::release);
                        mResult = DirectBuffer.allocate(yuvImage.capacity());
                    }
                    yuvImage.get(mResult);

                    mResult.rewind();
                    // The size and strides passed here come from the input picture's image info,
                    // and the processed copy is later wrapped with that same info.
                    if (nativeCall(NATIVE_COMMAND_PROCESS_SIF, new Object[]{mResult, bufferInfo})) {
                        mResult.rewind();
                        CLog.i(SR_SIF_V1_TAG, "processPictureYuv X");
                        return ImageBuffer.wrap(mResult, imageInfo);
                    }
                    throw new InvalidOperationException("processPictureYuv X: processSif failed.");
                }
                throw new InvalidOperationException("processPictureYuv X: init failed.");
            } catch (Exception e) {
                CLog.w(SR_SIF_V1_TAG, "processPictureYuv X: fail, but continue process : " + e);
                return yuvImage;
            }
        }
        CLog.i(SR_SIF_V1_TAG, "processPictureYuv X: skip");
        return yuvImage;
    }
}
