/*
 * Detects QR codes and barcodes in background preview frames with a QRBarcodeDecoder and reports
 * the first result through NodeCallback. onInitialized builds the decoder for the target that the
 * detection mode selects. setQRDetectionMode rebuilds it when the mode changes while a decoder
 * exists. onDeinitialized releases it and restores the default mode and flags.
 * mBarcodeRecognizerLock guards every creation, release and frame decode, so the decoder is never
 * replaced in the middle of a decode.
 */
package com.samsung.android.camera.core2.node.qrCode;

import android.graphics.Bitmap;
import android.util.Size;
import android.util.SparseArray;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.qrengine.QRBarcodeDecoder;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class SaivQRCodeNode extends BackgroundPreviewNodeBase<byte[]> {
    /**
     * High level interface for {@link SaivQRCodeNode}.
     */
    public interface NodeCallback {
        /** Notifies recognized QR Code data */
        void onQRCodeDetected(String recognizedData, int[] qrPosition, Bitmap croppedImg);

        void onError(int failStatus);
    }

    private static final CLog.Tag SAIV_QRCODE_TAG = new CLog.Tag("SaivQRCodeNode");

    private static final int QR_CODE_DETECTION_ERROR_INCOMPATIBLE_QR_NOT_DETECTED = -8;

    private static final long DEFAULT_INTERVAL_TIME_MILLIS = 1000L;

    private final NodeCallback mNodeCallback;
    private final Size mPreviewSize;

    private QRBarcodeDecoder mBarcodeRecognizer;
    private final Object mBarcodeRecognizerLock = new Object();
    /**
     * Maps the decoder's negative result codes to names used only in log messages; unlisted codes
     * resolve to ERROR_UNKNOWN in getQRErrorString.
     */
    private final SparseArray<String> mQRErrorStringMap = new SparseArray<String>() {{
        put(-1, "ERROR_ENGINE_FAIL");
        put(-2, "ERROR_CORRECTION_FAILED");
        put(-3, "ERROR_UNRECOGNIZED_MODE");
        put(-4, "ERROR_UNRECOGNIZED_FORMAT");
        put(-5, "ERROR_UNRECOGNIZED_VERSION");
        put(-6, "ERROR_INCOMPATIBLE_IMAGE_BUFFER");
        put(-7, "ERROR_INCOMPATIBLE_CANT_DECODE");
        put(QR_CODE_DETECTION_ERROR_INCOMPATIBLE_QR_NOT_DETECTED, "ERROR_INCOMPATIBLE_QR_NOT_DETECTED");
    }};

    /**
     * Mode 0 to 3 selects the All, Linear, QR or QR_DMC target; it is read only when a decoder is
     * created.
     */
    private int mQrDetectionMode = 0;
    /**
     * When false, onQRCodeDetected receives null instead of a cropped bitmap of the detected code.
     */
    private boolean mIsCroppedQRImgCbEnabled = false;
    /**
     * Gates needProcessBackgroundPreview; both flags return to their defaults on deinitialization.
     */
    private boolean mIsPreviewDetectionEnabled = true;

    public SaivQRCodeNode(Size previewSize, NodeCallback callback) {
        // Base arguments: node id 110, not a host node, the preview size, the 1000 ms interval and
        // byte[] as the frame data type.
        super(110, SAIV_QRCODE_TAG, false, previewSize,
                DEFAULT_INTERVAL_TIME_MILLIS, byte[].class);
        CLog.v(SAIV_QRCODE_TAG, "SaivQRCodeNode - previewSize: %s, callback: %s", previewSize, callback);
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
        mPreviewSize = previewSize;
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> initParams) {
        // Creating the decoder under the lock keeps it from overlapping setQRDetectionMode or a
        // frame decode.
        synchronized (mBarcodeRecognizerLock) {
            CLog.v(SAIV_QRCODE_TAG, "onInitialized - Entry");
            final QRBarcodeDecoder.RecognitionTarget recognitionTarget;
            switch (mQrDetectionMode) {
                case 0:
                    recognitionTarget = QRBarcodeDecoder.RecognitionTarget.All;
                    break;
                case 1:
                    recognitionTarget = QRBarcodeDecoder.RecognitionTarget.Linear;
                    break;
                case 2:
                    recognitionTarget = QRBarcodeDecoder.RecognitionTarget.QR;
                    break;
                case 3:
                    recognitionTarget = QRBarcodeDecoder.RecognitionTarget.QR_DMC;
                    break;
                default:
                    throw new InvalidOperationException("onInitialized fail - unsupported mode " + mQrDetectionMode);
            }
            createQrRecognizerEngine(recognitionTarget);
        }
        CLog.v(SAIV_QRCODE_TAG, "onInitialized - calling super.onInitialized");
        super.onInitialized(initParams);
        CLog.v(SAIV_QRCODE_TAG, "onInitialized - Exiting");
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();

        // abortProcess is called before taking the lock, so it is not held up behind a frame
        // decode that owns the lock; the release below then waits for that decode to finish.
        if (mBarcodeRecognizer != null) {
            mBarcodeRecognizer.abortProcess();
        }

        synchronized (mBarcodeRecognizerLock) {
            if (mBarcodeRecognizer != null) {
                mBarcodeRecognizer.release();
                mBarcodeRecognizer = null;
            }
            // With the mode back at 0, the next onInitialized builds an All-target decoder unless
            // the mode is changed first.
            mQrDetectionMode = 0;
            mIsCroppedQRImgCbEnabled = false;
            mIsPreviewDetectionEnabled = true;
        }
    }

    /**
     * The mode is validated before locking, so an unsupported value throws
     * IllegalArgumentException and changes nothing. Setting the current mode does nothing. A new
     * mode is stored, and only if a decoder already exists is the old one released and replaced at
     * once; otherwise the mode takes effect at the next onInitialized.
     */
    public void setQRDetectionMode(int mode) {
        final QRBarcodeDecoder.RecognitionTarget target;
        switch (mode) {
            case 0:
                target = QRBarcodeDecoder.RecognitionTarget.All;
                break;
            case 1:
                target = QRBarcodeDecoder.RecognitionTarget.Linear;
                break;
            case 2:
                target = QRBarcodeDecoder.RecognitionTarget.QR;
                break;
            case 3:
                target = QRBarcodeDecoder.RecognitionTarget.QR_DMC;
                break;
            default:
                throw new IllegalArgumentException("setQRDetectionMode fail - unsupported mode " + mode);
        }
        synchronized (mBarcodeRecognizerLock) {
            if (mQrDetectionMode != mode) {
                mQrDetectionMode = mode;
                if (mBarcodeRecognizer != null) {
                    mBarcodeRecognizer.release();
                    createQrRecognizerEngine(target);
                }
            }
        }
    }

    public int getQRDetectionMode() {
        return mQrDetectionMode;
    }

    public void setCroppedQRImgCbEnable(boolean enable) {
        if (mIsCroppedQRImgCbEnabled != enable) {
            mIsCroppedQRImgCbEnabled = enable;
            CLog.i(getNodeTag(), "setCroppedQRImgCbEnable : " + mIsCroppedQRImgCbEnabled);
        }
    }

    public boolean getCroppedQRImgCbEnable() {
        return mIsCroppedQRImgCbEnabled;
    }

    public void enablePreviewDetection(boolean enable) {
        if (mIsPreviewDetectionEnabled != enable) {
            mIsPreviewDetectionEnabled = enable;
            CLog.i(getNodeTag(), "enablePreviewDetection : " + mIsPreviewDetectionEnabled);
        }
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // Frames are decoded only when the base class wants background processing and preview
        // detection is enabled.
        return super.needProcessBackgroundPreview() && mIsPreviewDetectionEnabled;
    }

    @Override
    public void processBackgroundPreviewInternal(byte[] data, ImageInfo info, ExtraBundle extraBundle) {
        synchronized (mBarcodeRecognizerLock) {
            // Before initialization or after release the decoder is null and the frame is skipped.
            if (mBarcodeRecognizer != null) {
                try {
                    final StrideInfo strideInfo = info.getStrideInfo();
                    // Width and height come from the configured preview size, while row stride and
                    // height slice come from each frame's stride info, so the decoder is told
                    // about each frame's padding.
                    mBarcodeRecognizer.setImageSize(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                            strideInfo.getRowStride(), strideInfo.getHeightSlice());
                    CLog.v(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal - PreviewSize(%s), StrideInfo(%s)",
                            mPreviewSize.toString(), strideInfo.toString());
                    int result = mBarcodeRecognizer.process(data);
                    // A positive result means success, and only the object at index 0 is reported
                    // even when more are recognized. Example: result 0 falls to the last branch
                    // and logs ERROR_UNKNOWN, since 0 is not in the map, while -8 logs
                    // ERROR_INCOMPATIBLE_QR_NOT_DETECTED without any callback.
                    if (result > 0) {
                        if (mBarcodeRecognizer.getRecognizedObjectCount() > 0) {
                            final String recognizedData = String.format(Locale.UK, "%s:%s",
                                    mBarcodeRecognizer.getRecognizedObjectType(0),
                                    mBarcodeRecognizer.getRecognizedObjectText(0));

                            // Eight ints hold four corner points as x,y pairs, which
                            // convertRectImageBaseToNormalizeArrayBase then rewrites in place
                            // relative to the preview width and height.
                            int[] qrPosition = new int[8];
                            mBarcodeRecognizer.getRecognizedObjectPoint(0, qrPosition);
                            CalculationUtils.convertRectImageBaseToNormalizeArrayBase(qrPosition,
                                    mPreviewSize.getWidth(), mPreviewSize.getHeight());
                            final Bitmap croppedImg = mIsCroppedQRImgCbEnabled ?
                                    mBarcodeRecognizer.getRecognizedObjectImage(0) : null;

                            // The callback runs while the decoder lock is held, so a mode change
                            // or release waits until it returns.
                            mNodeCallback.onQRCodeDetected(recognizedData, qrPosition, croppedImg);

                            CLog.v(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal - recognizedData " + recognizedData
                                    + ", QR Position: (" + qrPosition[0] + "," + qrPosition[1] + "), ("
                                    + qrPosition[2] + "," + qrPosition[3] + "), ("
                                    + qrPosition[4] + "," + qrPosition[5] + "), ("
                                    + qrPosition[6] + "," + qrPosition[7] + ") ");
                        }
                    } else if (result == -1) {
                        CLog.w(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal fail - " + getQRErrorString(result));
                        mNodeCallback.onError(result);
                    } else {
                        CLog.w(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal fail - recognizing fail "
                                + getQRErrorString(result));
                    }
                } catch (Exception e) {
                    // Any exception from the decoder or the callback is logged and swallowed here,
                    // so it never propagates to the caller.
                    CLog.e(SAIV_QRCODE_TAG, "processBackgroundPreviewInternal fail - " + e);
                }
            }
        }
    }

    /**
     * The field is overwritten, which is why setQRDetectionMode releases the old decoder before
     * calling this. Both callers hold mBarcodeRecognizerLock. The decoder uses StillPhoto capture
     * mode, a region of interest covering the whole preview (0, 0, width, height) and
     * single-thread processing.
     */
    private void createQrRecognizerEngine(QRBarcodeDecoder.RecognitionTarget target) {
        mBarcodeRecognizer = new QRBarcodeDecoder(QRBarcodeDecoder.ImageCaptureMode.StillPhoto, target);
        mBarcodeRecognizer.setROI(new int[] {0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight()});
        mBarcodeRecognizer.setThreadingMode(QRBarcodeDecoder.ThreadingMode.SINGLE_THREAD_MODE);
    }

    /**
     * SparseArray.get returns null for an unlisted code, which falls back to ERROR_UNKNOWN; for
     * example, -2 gives ERROR_CORRECTION_FAILED and 5 gives ERROR_UNKNOWN.
     */
    private String getQRErrorString(int errorNum) {
        return Optional.ofNullable(mQRErrorStringMap.get(errorNum)).orElse("ERROR_UNKNOWN");
    }
}
