/*
 * Drives a native face-landmark library from background preview frames and publishes what the
 * library returns. processBackgroundPreviewInternal records each frame's timestamp and strides in
 * fields, then issues the native process command. The library answers through three registered
 * callbacks: one forwards raw landmark bytes to the NodeCallback, and the other two wrap a
 * DirectBuffer with the recorded frame info and set it on the CUSTOM_FA or CUSTOM_FR port together
 * with face points, rectangles or ids. onInitialized must complete the native init with the
 * preview size, lens facing and current landmark mode before base initialization proceeds.
 */
package com.samsung.android.camera.core2.node.faceLandmark.arcsoft;

import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;

public class ArcFaceLandmarkNodeBase extends FaceLandmarkNodeBase {
    /**
     * Ids under which the native side posts events; each is mapped to a handler in the
     * constructor, so a new id needs a matching put there.
     */
    private static final int NATIVE_CALLBACK_FACE_LANDMARK_DATA = 1;
    private static final int NATIVE_CALLBACK_FACE_OUTLINE_POINT_RECT_DATA = 2;
    private static final int NATIVE_CALLBACK_FACE_OUTLINE_ID_POINT_DATA = 3;
    /**
     * The argument classes declared for each command match the call sites. Init gets size, lens
     * facing and mode. Process gets the frame twice, typed once as Object and once as
     * DirectBuffer, plus its ExtraPreviewInfo.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class, Integer.class,
                    Integer.class) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Integer>(101, Object.class, DirectBuffer.class, ExtraPreviewInfo.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_ORIENTATION =
            new NativeNode.Command<Void>(102, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_TYPE =
            new NativeNode.Command<Void>(103, Integer.class) {
            };

    protected final CamCapability mCamCapability;
    private final NodeCallback mNodeCallback;
    private final int mLensFacing;
    private final int mSensorOrientation;
    private final Size mPreviewSize;
    /**
     * Row stride, height slice and timestamp of the frame last handed to processing; the native
     * callbacks read them to describe the buffers they publish, so they always reflect the most
     * recently processed frame.
     */
    private int mRowStride;
    private int mHeightSlice;
    private long mPreviewTimestamp;
    protected final Boolean mSensorCropAvailable;
    /**
     * Mode 5 is the value sent to the native init unless changed, and onDeinitialized restores it.
     */
    protected int mFaceLandmarkMode = 5;
    protected CaptureResult mLatestRepeatingCaptureResult;
    /**
     * Stays UNKNOWN unless a subclass changes it, which keeps processBackgroundPreviewInternal
     * from calling setFaceInfo.
     */
    protected FaceDetectionType mFDSolutionType = FaceDetectionType.UNKNOWN;

    /**
     * Integer.MIN_VALUE is what getDeviceOrientation returns until setDeviceOrientation is first
     * called.
     */
    private int mDeviceOrientation = Integer.MIN_VALUE;
    private int mType = 0;

    public ArcFaceLandmarkNodeBase(int id, CLog.Tag tag, FaceLandmarkInitParam initParam,
                                   NodeCallback callback) {
        super(id, tag, true, initParam.previewSize);

        // The landmark-data handler passes the byte array straight to mNodeCallback, so it relies
        // on the callback assigned at the end of this constructor.
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_LANDMARK_DATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] faceLandmarkData, Void b1, Void b2) {
                ArcFaceLandmarkNodeBase.this.mNodeCallback.onFaceLandmarkData(faceLandmarkData);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_OUTLINE_POINT_RECT_DATA,
                new NativeNode.NativeCallback<Object, float[], Rect[]>() {
                    @Override
                    public void onPostEventFromNative(Object object, float[] outlinePointData, Rect[] faceRect) {
                        // Objects that are not a DirectBuffer are ignored, and nothing is set on
                        // the port for them.
                        if (object instanceof DirectBuffer) {
                            // Size, strides and timestamp come from the fields of the last
                            // processed frame, not from the callback arguments. For example, after
                            // a 1920x1080 frame with row stride 1920 and height slice 1080, the
                            // wrapped buffer is described with exactly those values.
                            ImageInfo imageInfo = ImageInfo.create(info -> {
                                info.setTimestamp(mPreviewTimestamp);
                                info.setSize(mPreviewSize);
                                info.setStrideInfo(new StrideInfo(mPreviewSize, mRowStride, mHeightSlice));
                            });
                            CLog.v(getNodeTag(), "ArcFaceLandmarkNode - ArcFaceOutlinePointDataNativeCallback(timestamp %d," +
                                            " rowStride %d, heightSlice %d)",
                                    mPreviewTimestamp, mRowStride, mHeightSlice);
                            ImageBuffer imageBuffer = ImageBuffer.wrap((DirectBuffer) object, imageInfo);
                            // Rewinding resets the buffer position so that consumers read from the
                            // start of the image.
                            imageBuffer.rewind();

                            // The image on CUSTOM_FA is published together with the outline points
                            // under DATA_FACE_OUTLINE_POINT and the face rectangles under
                            // DATA_FACES.
                            ExtraBundle extra = ExtraBundle.obtain();
                            extra.put(ExtraBundle.DATA_FACE_OUTLINE_POINT, outlinePointData);
                            extra.put(ExtraBundle.DATA_FACES, faceRect);

                            set(OUTPUTPORT_CUSTOM_FA, imageBuffer, extra);
                        }
                    }
                });
        // Follows the same steps as the handler above, but publishes on CUSTOM_FR and puts face
        // ids in place of rectangles.
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_OUTLINE_ID_POINT_DATA, new NativeNode.NativeCallback<Object, int[], float[]>() {
            @Override
            public void onPostEventFromNative(Object object, int[] faceIdData, float[] outlinePointData) {
                if (object instanceof DirectBuffer) {
                    ImageInfo imageInfo = ImageInfo.create(info -> {
                        info.setTimestamp(mPreviewTimestamp);
                        info.setSize(mPreviewSize);
                        info.setStrideInfo(new StrideInfo(mPreviewSize, mRowStride, mHeightSlice));
                    });
                    CLog.v(getNodeTag(), "ArcFaceLandmarkNode - ArcFaceIdPointDataNativeCallback(timestamp %d," +
                                    " mPreviewSize %s, rowStride %d, heightSlice %d)",
                            mPreviewTimestamp, mPreviewSize, mRowStride, mHeightSlice);
                    ImageBuffer imageBuffer = ImageBuffer.wrap((DirectBuffer) object, imageInfo);
                    imageBuffer.rewind();

                    ExtraBundle extra = ExtraBundle.obtain();
                    extra.put(ExtraBundle.DATA_FACE_IDS, faceIdData);
                    extra.put(ExtraBundle.DATA_FACE_OUTLINE_POINT, outlinePointData);

                    set(OUTPUTPORT_CUSTOM_FR, imageBuffer, extra);
                }
            }
        });

        CLog.v(getNodeTag(), "ArcFaceLandmarkNode - FaceLandmarkInitParam %s, callback %s", initParam, callback);

        ConditionChecker.checkNotNull(initParam, "FaceLandmarkInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = initParam.previewSize;
        mCamCapability = initParam.camCapability;

        // Lens facing and sensor orientation are fixed at construction and reused for native init
        // and orientation conversion; requireNonNull throws NullPointerException if the capability
        // reports no sensor orientation.
        mLensFacing = AppUtils.getLensFacingValue(mCamCapability);
        mSensorOrientation = Objects.requireNonNull(initParam.camCapability.getSensorOrientation());
        mSensorCropAvailable = mCamCapability.getSamsungFeatureSensorCropAvailable();

        mNodeCallback = callback;
    }

    @Override
    public void processBackgroundPreviewInternal(DirectBuffer data, ImageInfo info, ExtraBundle inputExtra) {
        // The frame's timestamp and strides are copied into fields before the native call, so
        // callbacks arriving after this point describe their buffers with this frame's layout.
        final ExtraPreviewInfo extraPreviewInfo = new ExtraPreviewInfo(
                info.getTimestamp(), info.getStrideInfo().getRowStride(), info.getStrideInfo().getHeightSlice());
        mPreviewTimestamp = extraPreviewInfo.timeStamp;
        mRowStride = extraPreviewInfo.rowStride;
        mHeightSlice = extraPreviewInfo.heightSlice;

        CLog.v(getNodeTag(), "FaceLandmarkProcessTask: PreviewSize(%s), ExtraPreviewInfo(%s)",
                mPreviewSize.toString(), extraPreviewInfo.toString());

        // Only HW or BOTH reach setFaceInfo, which throws UnsupportedOperationException in this
        // class, so a subclass that sets either type must override it.
        if (mFDSolutionType == FaceDetectionType.HW || mFDSolutionType == FaceDetectionType.BOTH) {
            setFaceInfo(mLatestRepeatingCaptureResult);
        }

        // A nonzero result from the native process is only logged, and the frame is not retried.
        final int result = nativeCall(NATIVE_COMMAND_PROCESS, data, data, extraPreviewInfo);
        if (result != 0) {
            CLog.e(getNodeTag(), "FaceLandmarkProcessTask fail - process face landmark fail(%d)", result);
        }
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public int getFaceLandmarkMode() {
        return mFaceLandmarkMode;
    }

    @Override
    public int getFaceLandmarkType() {
        return mType;
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();
        mFaceLandmarkMode = 5;
        mLatestRepeatingCaptureResult = null;
        mType = 0;
    }

    @Override
    public synchronized void onInitialized(Map<Command<?>, Object[]> pendingCommandWithParams) {
        // The landmark mode is read here, so a change made through setFaceLandmarkMode reaches the
        // native side only at the next initialization. A false return throws
        // InvalidOperationException before super.onInitialized runs, so pending commands are
        // passed on only after a successful init.
        Boolean ret = nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing, mFaceLandmarkMode);
        if (!ret) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }

        super.onInitialized(pendingCommandWithParams);
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.v(getNodeTag(), "setDeviceOrientation " + deviceOrientation);
        // The raw orientation is kept for the getter, while the native side receives the image
        // orientation computed from it with the lens facing and sensor orientation.
        mDeviceOrientation = deviceOrientation;
        tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION, ImageUtils.getImageOrientation(deviceOrientation,
                mLensFacing, mSensorOrientation));
    }

    public void setFaceInfo(CaptureResult captureResult) {
        throw new UnsupportedOperationException("FaceLandmarkNode variants cannot support setFaceInfo");
    }

    @Override
    public void setFaceLandmarkMode(int mode) {
        AppUtils.logInfoWithInt("setFaceLandmarkMode: mode = ", mode, getNodeTag());
        // The mode is only stored here; unlike type and orientation, no native command is sent.
        mFaceLandmarkMode = mode;
    }

    @Override
    public void setFaceLandmarkType(int type) {
        CLog.v(getNodeTag(), "setFaceLandmarkType " + type);
        // The type is stored for getFaceLandmarkType and forwarded to the native side at once;
        // onDeinitialized resets it to 0.
        mType = type;
        tryNativeCall(NATIVE_COMMAND_TYPE, type);
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult latestRepeatingCaptureResult) {
        mLatestRepeatingCaptureResult = latestRepeatingCaptureResult;
    }

    /**
     * Selects the face-detection source; the ids are 0, 1 and 2, with -1 for UNKNOWN, and getId
     * exposes them.
     */
    public enum FaceDetectionType {
        SW(0),
        HW(1),
        BOTH(2),
        UNKNOWN(-1);

        private final int mId;

        FaceDetectionType(int id) {
            mId = id;
        }


        public int getId() {
            return mId;
        }
    }

}
