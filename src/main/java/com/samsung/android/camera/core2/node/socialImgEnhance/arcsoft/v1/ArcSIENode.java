/*
 * Collects a burst of YUV pictures and passes each to a native enhancement library through
 * numbered native commands, returning one enhanced picture once the configured input count is
 * reached. On the first frame it stores the representing metadata, picks the capture type and
 * result size, sets the dynamic shot mode, prepares the capture and sends face rectangles. Every
 * frame that gets that far then receives extra capture info followed by its input data. Native
 * callbacks forward progress to the NodeCallback and store debug bytes that are attached to the
 * output. The init command is sent in onInitialized and again on reconfigure.
 */
package com.samsung.android.camera.core2.node.socialImgEnhance.arcsoft.v1;

import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.socialImgEnhance.SIENodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcSIENode extends SIENodeBase {
	/**
	 * Used for both array entries when the metadata has no WDR sensitivity value.
	 */
	private static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 222;

	private static final CLog.Tag ARC_SIE_V1_TAG = new CLog.Tag("V1/ArcSIENode");

	// JNI Callback
	private static final int NATIVE_CALLBACK_PROGRESS = 1;
	/**
	 * These ids key the handlers in mNativeCallbacks: progress is forwarded to the NodeCallback
	 * and debug info is stored for the output picture.
	 */
	private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

	/**
	 * Each command pairs a native id with the argument types nativeCall must be given; the generic
	 * type is what nativeCall returns, and for the Integer commands that value is read as an error
	 * code.
	 */
	private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
			new NativeNode.Command<Void>(100, Integer.class) {
			};

	private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
			new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {
			};

	private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
			new NativeNode.Command<Integer>(102, DirectBuffer.class, Rect.class) {
			};

	private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
			new NativeNode.Command<Void>(103, Rect[].class) {
			};

	private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO =
			new NativeNode.Command<Void>(104, int[].class, Integer.class, Integer.class) {
			};

	private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SIE =
			new NativeNode.Command<DirectBuffer>(105) {
			};

	private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DYNAMIC_SHOT_MODE =
			new NativeNode.Command<Void>(106, Integer.class) {
			};

	/**
	 * True when the capability lists more than one flip mode; setFaceInfo mirrors faces only when
	 * this is set.
	 */
	private boolean mAvailableFlipMode;
	private int mLensFacing;
	private CamCapability mCamCapability;

	private final NodeCallback mNodeCallback;
	/**
	 * 0 when the valid region is the whole picture, 1 when it is cropped, 2 for single bokeh; it
	 * is set on the first frame and reaches native code through ExtraCaptureInfo.
	 */
	private int mCaptureType;
	/**
	 * Size written onto the output ImageInfo by applyResultSize.
	 */
	private Size mResultSize;
	/**
	 * Bundle of the latest frame, used both for progress reports and for error reports.
	 */
	private ExtraBundle mLastBundle;
	/**
	 * Metadata of the first frame, attached to the output and cleared once the output is built.
	 */
	private CaptureMetadata mRepresentingCaptureMetadata;
	/**
	 * Private copy of the native debug bytes, or null; it is attached to the output as it stands
	 * when the output is built.
	 */
	private byte[] mDebugInfo = null;
	/**
	 * Its stride info is read by prepareCapture, so it must be set before prepareCapture runs.
	 */
	private ImageInfo mLastPictureImageInfo = null;

	/**
	 * Constructor
	 * @param sieInitParam parameter for initialize Social Image Enhance
	 * @param callback listener for Social Image Enhance
	 */
	public ArcSIENode(SIEInitParam sieInitParam, NodeCallback callback) {
		// The progress handler reads mNodeCallback only when native code fires it, so registering
		// it before the field is assigned is harmless.
		super(3600100, ARC_SIE_V1_TAG, true);
		mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
			@Override
			public void onPostEventFromNative(Integer index, Void usrInfo, Void usrInfo2) {
				mNodeCallback.onProgress(mLastBundle, index);
			}
		});
		mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
			@Override
			public void onPostEventFromNative(byte[] debugInfo, Void usrInfo, Void usrInfo2) {

				if (debugInfo != null) {
					int length = debugInfo.length;
					AppUtils.logInfoWithInt("mArcSIEDebugInfoNativeCallback: debugInfo size = ", length, getArcSieV1Tag());
					// Copying means the stored bytes no longer depend on the array passed in by
					// the callback.
					mDebugInfo = new byte[length];
					System.arraycopy(debugInfo, 0, mDebugInfo, 0, length);
				} else {
					CLog.i(getArcSieV1Tag(), "mArcSIEDebugInfoNativeCallback: debugInfo is null.");
					mDebugInfo = null;
				}

			}
		});

		ConditionChecker.checkNotNull(callback, "callback");

		// For example, one listed mode gives false and two give true.
		mAvailableFlipMode = sieInitParam.camCapability.getSamsungScalerFlipAvailableModes().length > 1;
		mCamCapability = sieInitParam.camCapability;
		mLensFacing = AppUtils.getLensFacingValue(mCamCapability);

		mNodeCallback = callback;
	}

	private void applyResultSize(ImageInfo imageInfo) {
		imageInfo.setSize(mResultSize);
	}

	/**
	 * A non-zero result is reported with a null bundle, but the caller keeps processing the frame.
	 */
	private void prepareCapture(int maxInputCount, Size resultSize, CaptureMetadata captureMetadata) {
		CLog.i(getArcSieV1Tag(), "prepareCapture");

		ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getArcSieV1Tag(), captureMetadata, mLastBundle)
				.setRunningPhysicalId()
				.setSensorName()
				.setSceneDetectionInfo()
				.setCaptureType(mCaptureType)
				.setStrideInfo(mLastPictureImageInfo.getStrideInfo())
				.setProcessType()
				.build();

		int err = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputCount, resultSize, extraCaptureInfo);
		if (err != 0) {
			CLog.e(getArcSieV1Tag(), "prepareCapture: failed(%d)", err);
			mNodeCallback.onError(null);
		}
	}

	private static CLog.Tag getArcSieV1Tag() {
		return ARC_SIE_V1_TAG;
	}

	@Override
	public void onInitialized(Map<Command<?>, Object[]> commandQue) {
		// The lens facing is sent to native code before the base class handles the queued
		// commands.
		nativeCall(NATIVE_COMMAND_INIT, mLensFacing);

		super.onInitialized(commandQue);
	}

	@Override
	public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
		CLog.i(ARC_SIE_V1_TAG, "processPictureYuv E");
		try {

			// Stored first so that the catch block reports this frame's bundle.
			mLastBundle = extraBundle;
			mLastPictureImageInfo = imageBuffer.getImageInfo();
			CaptureMetadata captureMetadata = mLastPictureImageInfo.getCaptureMetadata();
			ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");

			Size imageSize = Objects.requireNonNull(mLastPictureImageInfo.getSize());
			Rect activeRect = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
			// For example, a 4000x3000 picture with no usable region gets Rect(0, 0, 4000, 3000),
			// which later gives capture type 0.
			if (ImageUtils.isInvalidRect(activeRect)) {
				CLog.i(getArcSieV1Tag(), "processPictureYuv: Valid Image Region is null or invalid. so it made by input picture size");
				activeRect = new Rect(0, 0, imageSize.getWidth(), imageSize.getHeight());
			}

			CLog.i(getArcSieV1Tag(), "processPictureYuv: Current Count = %d/%d, Picture Size = %s, Valid Image Region = %s",
					getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.getSize(), activeRect);

			// Set-up that runs once per burst, when the current count is 1.
			if (getCurrentCount() == 1) {
				CLog.i(getArcSieV1Tag(), "processPictureYuv: 1st capture");
				mRepresentingCaptureMetadata = captureMetadata;
				// The bundle's capability replaces the constructor's one, and setFaceInfo uses it.
				mCamCapability = mLastBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

				// 0 when the valid region covers the whole picture, 1 when it is cropped
				mCaptureType = (activeRect.width() == imageSize.getWidth() && activeRect.height() == imageSize.getHeight()) ? 0 : 1;

				// An absent extra-info value is treated as 0.
				int dsHint = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO))
						.orElse(0);
				CLog.i(getArcSieV1Tag(), "processPictureYuv: dsExtraInfo=%s", DynamicShotExtraInfo.getDsExtraInfoList(dsHint).toString());
				boolean isSingleBokeh = DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsHint);

				// Single bokeh crops the result to the valid region and forces type 2; for
				// example, a 3000x3000 region in a 4000x3000 picture gives a 3000x3000 result.
				if (isSingleBokeh) {
					mResultSize = new Size(activeRect.width(), activeRect.height());
					mCaptureType = 2;
				} else {
					mResultSize = imageSize;
				}

				Integer dsHintValue = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
				nativeCall(NATIVE_COMMAND_SET_DYNAMIC_SHOT_MODE, DynamicShotUtils.getDsMode(dsHintValue));

				// Runs after the dynamic shot mode is set and before faces are sent, once the
				// result size is known.
				prepareCapture(getMaxInputCount(), mResultSize, captureMetadata);

				// Faces are mapped into the coordinates of the valid region, not those of the full
				// picture.
				setFaceInfo(captureMetadata, new Size(activeRect.width(), activeRect.height()));
			}

			// These values are sent for every frame, not only the first one.
			int[] wdrSensitivity = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_WDR_SENSITIVITY))
					.orElse(new int[]{DEFAULT_SENSOR_WDR_SENSITIVITY, DEFAULT_SENSOR_WDR_SENSITIVITY});
			Integer jpegOrientation = SemCaptureResult.get(captureMetadata, CaptureResult.JPEG_ORIENTATION);
			Integer EV = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV);
			CLog.i(getArcSieV1Tag(), "processPictureYuv: captureEv = %d", EV);
			nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, wdrSensitivity, jpegOrientation, EV);

			// Only a positive result stops the frame here; zero or a negative value lets it
			// continue.
			int err = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, imageBuffer, activeRect);
			if (err > 0) {
				CLog.e(getArcSieV1Tag(), "processPictureYuv X: failed to set input data");
				mNodeCallback.onError(mLastBundle);
				return null;
			}

		} catch (InvalidOperationException e) {
			AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, getArcSieV1Tag());
			mNodeCallback.onError(mLastBundle);
			return null;
		}

		// When the burst is complete, the native library produces the single enhanced picture.
		if (isMaxInputCount()) {
			CaptureMetadata captureMetadata = mRepresentingCaptureMetadata;
			// Cleared so that the next burst starts without stale metadata.
			mRepresentingCaptureMetadata = null;

			DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_MAKE_SIE);
			if (directBuffer == null) {
				CLog.e(getArcSieV1Tag(), "processPictureYuv X: failed to make socialImgEnhance");
				mNodeCallback.onError(mLastBundle);
				return null;
			}

			// The output info is a copy of this input's info with its size replaced by
			// mResultSize.
			ImageBuffer ret = ImageBuffer.wrap(directBuffer, ImageInfo.createAfterCopy(imageBuffer.getImageInfo(), (imageInfo) -> applyResultSize(imageInfo)));
			ret.getImageInfo().setCaptureMetadata(captureMetadata);
			ret.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
			CLog.i(getArcSieV1Tag(), "processPictureYuv X");
			return ret;
		}

		CLog.i(getArcSieV1Tag(), "processPictureYuv X");
		// Frames before the last one produce no picture.
		return null;
	}

	@Override
	public void reconfigure(Object userInfo) {
		super.reconfigure(userInfo);
		SIEInitParam sieInitParam = (SIEInitParam) userInfo;
		CLog.i(getArcSieV1Tag(), "reconfigure - %s", sieInitParam);
		mAvailableFlipMode = sieInitParam.camCapability.getSamsungScalerFlipAvailableModes().length > 1;

		mCamCapability = sieInitParam.camCapability;
		mLensFacing = AppUtils.getLensFacingValue(mCamCapability);

		nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
	}

	/**
	 * Converts the detected face rectangles to image coordinates and passes them to the native library.
	 * @param captureMetadata metadata of the captured picture
	 * @param validRegionSize size of the valid image region
	 */
	public void setFaceInfo(CaptureMetadata captureMetadata, Size validRegionSize) {
		// The stream type stays null unless sensor crop is available, and null is then passed on
		// for the active array lookup.
		Integer streamType = null;
		CLog.i(getArcSieV1Tag(), "setFaceInfo");

		if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
			streamType = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE);
		}

		Rect sensorActiveArraySize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));

		// Mirroring applies only when flip is available and the capture reports flip mode 1.
		boolean isSetFlip = mAvailableFlipMode && Objects.equals(SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));
		Face[] faceArray = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_FACES);
		if (faceArray == null) {
			return;
		}
		Rect[] rectArray = new Rect[faceArray.length];
		// The vendor crop region is preferred, and the standard crop region is used when it is
		// absent.
		Rect cropRegion = Optional.ofNullable((Rect) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
				.orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

		CLog.i(getArcSieV1Tag(), "setFaceInfo : face num = " + faceArray.length);

		int originalWidth = sensorActiveArraySize.width();
		int originalHeight = sensorActiveArraySize.height();
		for (int i = 0; i < rectArray.length; i++) {
			Rect bounds = faceArray[i].getBounds();
			// The array holds the Face's own Rect objects, so the flip and the conversion change
			// the rectangles that are sent in place; the flip uses the full active array size and
			// happens before the conversion.
			rectArray[i] = bounds;
			if (isSetFlip) {
				CalculationUtils.convertRectToHorizontalFlippedRect(bounds, new Size(originalWidth, originalHeight));
			}
			CalculationUtils.convertRectActiveArrayBaseToImageBase(rectArray[i], validRegionSize, sensorActiveArraySize, cropRegion);
		}
		// Wrapping the array in Object[] makes it a single argument instead of letting the varargs
		// call spread it into separate Rects.
		nativeCall(NATIVE_COMMAND_SET_FACE_INFO, new Object[] {rectArray});
	}
}
