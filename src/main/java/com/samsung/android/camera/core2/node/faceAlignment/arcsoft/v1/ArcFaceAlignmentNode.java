/*
 * Face alignment node whose native side posts two kinds of events: raw alignment bytes, which go
 * to the node callback, and an aligned buffer with outline points and face rects, which goes out
 * on OUTPUT_PORT_CUSTOM_FA. onInitialized runs native INIT with the preview size, lens facing and
 * current alignment type. Before each native PROCESS, the frame's timestamp and stride are stored
 * in mExtraPreviewInfo. The outline callback uses that stored info to build the ImageInfo of the
 * buffer it sends out. The type setter stores the type and forwards it, while the orientation
 * setter first converts device orientation into image orientation.
 */
package com.samsung.android.camera.core2.node.faceAlignment.arcsoft.v1;

import android.graphics.Rect;
import android.util.Size;

import app.beltetra.AppUtils;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;

/**
 * ArcSoft face alignment node. The native side posts the alignment data of a frame, which goes to
 * the node callback, and the aligned frame with its outline points and face rects, which goes out
 * on OUTPUT_PORT_CUSTOM_FA.
 */
public class ArcFaceAlignmentNode extends FaceAlignmentNodeBase {
    private static final CLog.Tag ARC_FACE_ALIGNMENT_V1_TAG = new CLog.Tag("V1/ArcFaceAlignmentNode");

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class, Integer.class, Integer.class) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Integer>(101, DirectBuffer.class, ExtraPreviewInfo.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_ORIENTATION =
            new NativeNode.Command<Void>(102, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_TYPE =
            new NativeNode.Command<Void>(103, Integer.class) {
            };
    private static final int NATIVE_CALLBACK_FACE_ALIGNMENT_DATA = 1;
    private static final int NATIVE_CALLBACK_FACE_OUTLINE_POINT_RECT_DATA = 2;

    private final NodeCallback mNodeCallback;
    private final int mLensFacing;
    private final int mSensorOrientation;
    /**
     * Starts at 0 and is read by onInitialized, so a type set before init also reaches native
     * INIT, not only SET_TYPE.
     */
    private volatile int mFaceAlignmentType = 0;
    /**
     * Info of the frame being processed, for the output the native side posts during processing.
     */
    private ExtraPreviewInfo mExtraPreviewInfo;

    public ArcFaceAlignmentNode(FaceAlignmentInitParam initParam, NodeCallback callback) {
        super(250100, ARC_FACE_ALIGNMENT_V1_TAG, true, initParam.previewSize);

        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_ALIGNMENT_DATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] faceAlignmentData, Void unused1, Void unused2) {
                mNodeCallback.onFaceAlignmentData(faceAlignmentData);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_OUTLINE_POINT_RECT_DATA,
                new NativeNode.NativeCallback<Object, float[], Rect[]>() {
                    @Override
                    public void onPostEventFromNative(Object object, float[] outlinePointData, Rect[] faceRect) {
                        // Read once into a local, so the null check and the ImageInfo lambda use
                        // the same object even if the next frame replaces the field.
                        ExtraPreviewInfo previewInfo = mExtraPreviewInfo;
                        // A post without a DirectBuffer, or one that arrives before any frame was
                        // processed, produces no output.
                        if (object instanceof DirectBuffer && previewInfo != null) {
                            ImageInfo imageInfo = ImageInfo.create(info -> {
                                info.setTimestamp(previewInfo.timeStamp);
                                // The size always comes from the node's preview size, while
                                // timestamp and stride come from the stored frame info.
                                info.setSize(mPreviewSize);
                                info.setStrideInfo(new StrideInfo(mPreviewSize, previewInfo.rowStride, previewInfo.heightSlice));
                            });
                            ImageBuffer imageBuffer = ImageBuffer.wrap((DirectBuffer) object, imageInfo);
                            // Rewound so that readers of the port start at position 0 of the
                            // buffer.
                            imageBuffer.rewind();

                            // Outline points and face rects go under DATA_FACE_OUTLINE_POINT and
                            // DATA_FACES, the keys FacialAttrNode reads from the frame's bundle.
                            ExtraBundle extra = ExtraBundle.obtain();
                            extra.put(ExtraBundle.DATA_FACE_OUTLINE_POINT, outlinePointData);
                            extra.put(ExtraBundle.DATA_FACES, faceRect);
                            set(OUTPUT_PORT_CUSTOM_FA, imageBuffer, extra);
                        }
                    }
                });

        // A null initParam fails earlier, at the super call, which already reads
        // initParam.previewSize.
        ConditionChecker.checkNotNull(initParam.previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");

        mLensFacing = AppUtils.getLensFacingValue(initParam.camCapability);
        // Construction throws NullPointerException when the capability gives no sensor
        // orientation.
        mSensorOrientation = Objects.requireNonNull(initParam.camCapability.getSensorOrientation());
        mNodeCallback = callback;
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> pendingCalls) {
        // Passes the type as it stands at init time, including any value set before
        // initialization.
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing, mFaceAlignmentType)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        super.onInitialized(pendingCalls);
    }

    @Override
    public void processBackgroundPreviewInternal(DirectBuffer data, ImageInfo info, ExtraBundle inputExtra) {
        // Stored before the native call because the outline callback, which may post during
        // processing, needs this frame's timestamp and stride.
        mExtraPreviewInfo = new ExtraPreviewInfo(
                info.getTimestamp(), info.getStrideInfo().getRowStride(), info.getStrideInfo().getHeightSlice());
        int result = nativeCall(NATIVE_COMMAND_PROCESS, data, mExtraPreviewInfo);
        // A non-zero result is only logged; nothing goes to the node callback.
        if (result != 0) {
            CLog.e(getNodeTag(), "processBackgroundPreviewInternal fail - process face alignment fail(%d)", result);
        }
    }

    @Override
    public int getFaceAlignmentType() {
        return mFaceAlignmentType;
    }

    @Override
    public void setFaceAlignmentType(int type) {
        CLog.i(getNodeTag(), "setFaceAlignmentType - %d", type);
        mFaceAlignmentType = type;
        // The field is set first, so getFaceAlignmentType and a later onInitialized both see the
        // new type.
        tryNativeCall(NATIVE_COMMAND_SET_TYPE, type);
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.v(getNodeTag(), "setDeviceOrientation - %d", deviceOrientation);
        // Native receives the image orientation computed from the sensor orientation, lens facing
        // and device orientation, not the raw device orientation.
        tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION,
                ImageUtils.getImageOrientation(mSensorOrientation, mLensFacing, deviceOrientation));
    }
}
