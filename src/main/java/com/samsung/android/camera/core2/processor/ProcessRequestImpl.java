/*
 * Builds the requests that feed each image of a multi-frame capture through post-processing, and
 * tracks the progress of that capture. A Sequence is created once per capture and owns one
 * ExtraBundle of shared settings. Each nextRequest or errorRequest call advances its counters and
 * returns a ProcessRequestImpl snapshot. The first nextRequest also reads the first image's
 * capture metadata to fix the result size, watermark info, preprocessing options and node chain
 * configuration, so later requests inherit them. Once the sequence is done or has failed, both
 * methods return null.
 */
package com.samsung.android.camera.core2.processor;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.os.SystemClock;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.container.WatermarkIngredients;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.processor.gppm.GppmTaskManager;
import com.samsung.android.camera.core2.processor.gppm.GppmTaskType;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainConfiguration;
import com.samsung.android.camera.core2.util.BufferBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.SequenceCountCalculator;
import com.samsung.android.camera.core2.util.WatermarkGenerator;

import java.io.File;
import java.util.BitSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessRequestImpl<Data_T> implements ProcessRequest<Data_T> {
    protected final NodeChainConfiguration mNodeChainConfiguration;
    protected final int mCurrentProcessCount;
    protected final int mDsExtraInfo;
    protected final int mDsMode;
    protected final int mResultFormat;
    protected final int mTotalProcessCount;
    protected final Data_T mData;
    protected final ExtraBundle mBundle;
    protected final ProcessType mProcessType;
    protected final CamCapability mCamCapability;
    /**
     * Null on requests made by Sequence.nextRequest; set, together with mErrorReason, only on
     * requests made by Sequence.errorRequest.
     */
    protected final Integer mError;
    protected final String mErrorReason;
    protected final int mPpSequenceId;
    /**
     * The only non-final field, so that discardErrorUsage can retag an error request after it has
     * been built.
     */
    protected Usage mUsage;

    public ProcessRequestImpl(ProcessType processType, int dsMode, int dsExtraInfo, int resultFormat,
            NodeChainConfiguration nodeChainConfiguration, Usage usage, Integer error,
            String errorReason, Data_T data, ExtraBundle bundle, CamCapability camCapability,
            int ppSequenceId, int currentSequenceCount, int totalSequenceCount) {
        mProcessType = processType;
        mDsMode = dsMode;
        mDsExtraInfo = dsExtraInfo;
        mResultFormat = resultFormat;
        mNodeChainConfiguration = nodeChainConfiguration;
        mUsage = usage;
        mError = error;
        mErrorReason = errorReason;
        mData = data;
        mBundle = bundle;
        mCamCapability = camCapability;
        mPpSequenceId = ppSequenceId;
        mCurrentProcessCount = currentSequenceCount;
        mTotalProcessCount = totalSequenceCount;
    }

    /**
     * Only an ERROR request changes, to DISCARDED_ERROR; any other usage is left as it is, so
     * calling this repeatedly has no further effect.
     */
    @Override
    public void discardErrorUsage() {
        if (Usage.ERROR == mUsage) {
            mUsage = Usage.DISCARDED_ERROR;
        }
    }

    @Override
    public CamCapability getCamCapability() {
        return mCamCapability;
    }

    @Override
    public int getCurrentProcessCount() {
        return mCurrentProcessCount;
    }

    @Override
    public Data_T getData() {
        return mData;
    }

    @Override
    public int getDsExtraInfo() {
        return mDsExtraInfo;
    }

    @Override
    public int getDsMode() {
        return mDsMode;
    }

    @Override
    public Integer getError() {
        return mError;
    }

    @Override
    public String getErrorReason() {
        return mErrorReason;
    }

    @Override
    public ExtraBundle getExtraBundle() {
        return mBundle;
    }

    @Override
    public NodeChainConfiguration getNodeChainConfiguration() {
        return mNodeChainConfiguration;
    }

    @Override
    public int getPpSequenceId() {
        return mPpSequenceId;
    }

    @Override
    public ProcessType getProcessType() {
        return mProcessType;
    }

    @Override
    public int getResultFormat() {
        return mResultFormat;
    }

    @Override
    public int getTotalProcessCount() {
        return mTotalProcessCount;
    }

    @Override
    public Usage getUsage() {
        return mUsage;
    }

    /**
     * Locale.UK keeps the digits and hex output of this log line independent of the device locale;
     * mode and extraInfo print in hex because they are bit-style values.
     */
    @Override
    public String toString() {
        return String.format(Locale.UK, "ProcessRequestImpl - " +
                        "ppSequenceId %d, mode 0x%X, extraInfo 0x%X, resultFormat %d, current/totalProcessCount %d/%d, " +
                        "processType %s, usage %s, errorReason %s",
                mPpSequenceId, mDsMode, mDsExtraInfo, mResultFormat, mCurrentProcessCount, mTotalProcessCount,
                mProcessType, mUsage, mErrorReason);
    }

    /**
     * Per-capture state machine shared by the threads that feed and collect frames, which is why
     * the methods touching mutable fields are synchronized. mCurrentSequenceCount rises by one on
     * every nextRequest or errorRequest, and the sequence is done when it reaches
     * mTotalSequenceCount.
     */
    public static class Sequence<Data_T> implements ProcessRequest.Sequence<Data_T> {
        private static final CLog.Tag TAG = new CLog.Tag("Sequence");
        /**
         * Process-wide counter, so ids are unique across sequences; getAndIncrement hands out 0
         * first and would wrap to Integer.MIN_VALUE after Integer.MAX_VALUE.
         */
        private static final AtomicInteger sPpSequenceId = new AtomicInteger(0);
        private final Context mContext;
        private final DynamicShotInfo mDynamicShotInfo;
        private final ExtraBundle mExtraBundle;
        private final int mId;
        private final boolean mNeedDepth;
        private final int mDsMode;
        /**
         * Set once in the constructor from SequenceCountCalculator and also published in the
         * bundle, so nodes read the same values the sequence counts against.
         */
        private final int mRequiredYuvProcessCount;
        private final int mTotalProcessCount;
        private final int mTotalSequenceCount;
        private final ProcessType mProcessType;
        /**
         * Shared by reference through the bundle under CONTROL_MAKER_PRIVATE_KEYS, so entries
         * added later by anyone holding the map stay visible here.
         */
        private final ConcurrentHashMap<MakerPrivateKey<?>, Object> mMakerPrivateKeys;
        private final int mResultFormat;
        /**
         * Counted by collect() and compared in isCollectionCompleted, independently of how many
         * requests were issued.
         */
        private int mCollectedCount;
        /**
         * Counts only RESOURCE_IMAGE requests, while mCurrentSequenceCount counts every issued
         * request, errors included.
         */
        private int mCurrentProcessCount;
        private int mCurrentSequenceCount;
        /**
         * Stays 0 until errorRequest stores a code.
         */
        private int mError;
        private String mErrorReason;
        private boolean mIsErrorSequence;
        private NodeChainConfiguration mNodeChainConfiguration;
        /**
         * Mutable because the first nextRequest may replace it with a size derived from capture
         * metadata.
         */
        private Size mResultSize;
        /**
         * Read only during the first nextRequest, so it must be set before that call to have any
         * effect.
         */
        private WatermarkGenerator mWatermarkGenerator;

        /**
         * Throws if dynamicShotInfo is null, or if the type is POST_PROCESS without a
         * postModeFile. The ConcurrentHashMap copy throws NullPointerException for a null map or
         * for any null key or value.
         */
        public Sequence(Context context, int resultFormat, Size resultSize, ProcessType processType,
                File postModeFile, DynamicShotInfo dynamicShotInfo,
                Map<MakerPrivateKey<?>, Object> makerPrivateKeys, boolean needDepth) {
            ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
            mContext = context;
            mProcessType = processType;
            if (mProcessType == ProcessType.POST_PROCESS && postModeFile == null) {
                throw new InvalidOperationException(
                        "ProcessType is POST_PROCESS, but postModeFile is null");
            }

            // The mode comes from the caller's dynamic-shot condition; verifyDsModeAndExtraInfo
            // later compares it with the mode reported in the first frame's metadata.
            mDsMode = DynamicShotUtils.getDsMode(dynamicShotInfo.getDsCondition());
            mDynamicShotInfo = dynamicShotInfo;
            mResultFormat = resultFormat;
            mResultSize = resultSize;

            SequenceCountCalculator.SequenceCountData data =
                    SequenceCountCalculator.calculate(mProcessType, mDynamicShotInfo);
            mTotalProcessCount = data.getTotalProcessCount();
            mRequiredYuvProcessCount = data.getRequiredYuvProcessCount();
            mTotalSequenceCount = data.getTotalSequenceCount();

            mExtraBundle = ExtraBundle.obtain();
            mId = getNextPpSequenceId();

            mMakerPrivateKeys = new ConcurrentHashMap<>(makerPrivateKeys);
            mExtraBundle.put(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS, mMakerPrivateKeys);
            if (postModeFile != null) {
                mExtraBundle.put(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE, postModeFile);
            }
            mExtraBundle.put(ExtraBundle.MULTI_PICTURE_INFO_MAX_INPUT_COUNT, mTotalProcessCount);
            mExtraBundle.put(ExtraBundle.MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT,
                    mRequiredYuvProcessCount);
            mExtraBundle.put(ExtraBundle.INFO_RESULT_IMAGE_FORMAT, mResultFormat);
            mExtraBundle.put(ExtraBundle.INFO_RESULT_CAPTURE_SIZE, mResultSize);
            mExtraBundle.put(ExtraBundle.PROCESSOR_INFO_PROCESS_TYPE, mProcessType.getTypeId());
            // Wall-clock time at boot: for example, currentTimeMillis 1,000,000 minus
            // elapsedRealtime 200,000 gives 800,000.
            mExtraBundle.put(ExtraBundle.INFO_BOOTING_TIME,
                    System.currentTimeMillis() - SystemClock.elapsedRealtime());

            mNeedDepth = needDepth;
        }

        /**
         * Passes the stream type only when the capability reports sensor crop support, and null
         * otherwise. It takes the crop region from the SemCaptureResult key and falls back to the
         * standard CaptureResult key, then lets CalculationUtils scale baseResultSize against the
         * active array and the binning sizes.
         */
        private Size calculateResultCaptureSize(Size baseResultSize, CamCapability camCapability,
                                                CaptureMetadata captureMetadata) {
            Integer streamType = camCapability.getSamsungFeatureSensorCropAvailable() ?
                    SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;

            // Optional.orElse evaluates its argument eagerly, so the standard key is read even
            // when the first key has a value.
            Rect samsungCropRegion = Optional.ofNullable(
                            SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

            return CalculationUtils.getScaledPictureSizeWithRatio(baseResultSize,
                    camCapability.getSensorInfoActiveArraySize(streamType),
                    samsungCropRegion, camCapability.getSamsungUnihalBinningSizes());
        }

        /**
         * Runs at most once, because an existing configuration is kept. The cast requires data to
         * be an ImageBuffer; a null capture metadata throws NullPointerException.
         */
        private void createNodeChainConfiguration(Data_T data, ExtraBundle extraBundle,
                                                  CamCapability camCapability) {
            if (mNodeChainConfiguration == null) {
                CaptureMetadata captureMetadata =
                        ((ImageBuffer) data).getImageInfo().getCaptureMetadata();
                Objects.requireNonNull(captureMetadata);
                // Missing extra info becomes 0. This value comes from the frame metadata, whereas
                // requests carry mDynamicShotInfo.getDsExtraInfo().
                int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                        SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
                GppmTaskType taskType = GppmTaskType.NONE;
                // A GPPM task type is chosen only for POST_PROCESS; every other process type
                // builds the chain with GppmTaskType.NONE.
                if (mProcessType == ProcessType.POST_PROCESS) {
                    int samsungShootingMode = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                            SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
                    taskType = GppmTaskManager.confirmGppmTaskType(mContext, mExtraBundle, mMakerPrivateKeys,
                            samsungShootingMode, mDsMode);
                }
                mNodeChainConfiguration = new NodeChainConfiguration(mDsMode, dsExtraInfo,
                        captureMetadata, camCapability, extraBundle, taskType);
            }
        }

        public static int getNextPpSequenceId() {
            return sPpSequenceId.getAndIncrement();
        }

        /**
         * Picks the size from shooting mode and the policy mask 4, with missing keys read as 0.
         * Mode 5 with the mask set returns SCALER_HIGHRES_RESULT_SIZE, or baseResultSize if that
         * key is absent. Mode 39 with the mask set returns the high-res size, or else the size
         * from calculateResultCaptureSize. Every other case returns baseResultSize unchanged.
         */
        private Size getResultCaptureSize(Size baseResultSize, CamCapability camCapability,
                CaptureMetadata captureMetadata) {
            int shootingMode = Optional.ofNullable(
                            SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SHOOTING_MODE))
                    .orElse(0);
            long specialImageQualityPolicy = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                            SemCaptureResult.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY))
                    .orElse(0L);

            // Shooting modes 5 and 39 take the high-res result size when policy bit 4 is set
            if (shootingMode == 5 && (specialImageQualityPolicy & 4L) != 0) {
                Size highresResultSize = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_HIGHRES_RESULT_SIZE);
                if (highresResultSize != null) {
                    return highresResultSize;
                }
                // Falls through to the final return of baseResultSize.
                CLog.i(TAG, "getResultCaptureSize - The vendor key value for upscale off must exist, but it does not exist. Use baseResultSize(%s)", baseResultSize);
            } else if (shootingMode == 39) {
                if ((specialImageQualityPolicy & 4L) != 0) {
                    Size highresResultSize = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_HIGHRES_RESULT_SIZE);
                    if (highresResultSize != null) {
                        CLog.i(TAG, "getResultCaptureSize - highresResultSize: " + highresResultSize);
                        return highresResultSize;
                    }
                    return calculateResultCaptureSize(baseResultSize, camCapability,
                            captureMetadata);
                }
            }
            return baseResultSize;
        }

        /**
         * Mismatches are only logged; processing continues with the sequence's own mode and extra
         * info.
         */
        private void verifyDsModeAndExtraInfo(CaptureMetadata captureMetadata) {
            int dsMode = DynamicShotUtils.getDsMode(
                    SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
            if (mDsMode != dsMode) {
                CLog.e(TAG, "DsMode is different from that of captureResult's. [%s != %s]",
                        DynamicShotMode.getDsModeName(mDsMode),
                        DynamicShotMode.getDsModeName(dsMode));
            }
            int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
            if (getDsExtraInfo() != dsExtraInfo) {
                CLog.e(TAG, "DsExtraInfo is different from that of captureResult. [%s != %s]",
                        DynamicShotExtraInfo.getDsExtraInfoList(getDsExtraInfo()),
                        DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());
            }
        }

        /**
         * Each call counts one collected output; the return of this allows chaining.
         */
        @Override
        public synchronized Sequence<Data_T> collect() {
            mCollectedCount++;
            return this;
        }

        /**
         * Returns null if the sequence has already failed or completed, so at most one error
         * request exists per sequence. The returned request has no data, node chain configuration
         * or capability, and it shares mExtraBundle itself rather than a newly obtained bundle.
         */
        @Override
        public synchronized ProcessRequest<Data_T> errorRequest(int error, String errorReason) {
            if (isError() || isDone()) {
                return null;
            }
            mIsErrorSequence = true;
            mError = error;
            mErrorReason = errorReason;
            // Counting the error request as a step keeps isDone consistent with the number of
            // requests handed out.
            mCurrentSequenceCount++;
            CLog.e(TAG, "errorRequest - ppSequenceId %d, usage %s, currentSequenceCount %d, totalSequenceCount %d, errorReason %s",
                    mId, Usage.ERROR, mCurrentSequenceCount, mTotalSequenceCount, mErrorReason);
            return new ProcessRequestImpl<>(
                    mProcessType, mDsMode, mDynamicShotInfo.getDsExtraInfo(), mResultFormat, null,
                    Usage.ERROR, error, errorReason, null, mExtraBundle, null, mId,
                    mCurrentProcessCount, mTotalProcessCount);
        }

        @Override
        public synchronized <T> T get(ExtraBundle.Key<T> key) {
            return mExtraBundle.get(key);
        }

        @Override
        public synchronized int getCurrentProcessCount() {
            return mCurrentProcessCount;
        }

        @Override
        public synchronized int getCurrentSequenceCount() {
            return mCurrentSequenceCount;
        }

        @Override
        public int getDsExtraInfo() {
            return mDynamicShotInfo.getDsExtraInfo();
        }

        @Override
        public int getDsMode() {
            return mDsMode;
        }

        @Override
        public DynamicShotInfo getDynamicShotInfo() {
            return mDynamicShotInfo;
        }

        @Override
        public synchronized int getError() {
            return mError;
        }

        @Override
        public synchronized String getErrorReason() {
            return mErrorReason;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public ProcessType getProcessType() {
            return mProcessType;
        }

        public int getRequiredYuvProcessCount() {
            return mRequiredYuvProcessCount;
        }

        @Override
        public int getResultFormat() {
            return mResultFormat;
        }

        @Override
        public synchronized Size getResultSize() {
            return mResultSize;
        }

        @Override
        public int getTotalProcessCount() {
            return mTotalProcessCount;
        }

        @Override
        public int getTotalSequenceCount() {
            return mTotalSequenceCount;
        }

        /**
         * With depth an extra collect is expected: for example, a total of 3 needs 4 collect
         * calls, and without depth it needs 3.
         */
        @Override
        public synchronized boolean isCollectionCompleted() {
            return mCollectedCount >= mTotalSequenceCount + (mNeedDepth ? 1 : 0);
        }

        @Override
        public synchronized boolean isDone() {
            return mCurrentSequenceCount >= mTotalSequenceCount;
        }

        @Override
        public synchronized boolean isError() {
            return mIsErrorSequence;
        }

        /**
         * True while the sequence is still open, that is, neither finished nor failed.
         */
        @Override
        public synchronized boolean isInvalid() {
            return !isDone() && !isError();
        }

        @Override
        public boolean needDepth() {
            return mNeedDepth;
        }

        /**
         * Returns null after an error or once done. Otherwise it advances the counters and, on the
         * first call only, derives shared settings from this frame before building the request.
         * Each request gets the sequence's id, both process counts and a bundle obtained from
         * mExtraBundle.
         */
        @Override
        public synchronized ProcessRequest<Data_T> nextRequest(Usage usage, Data_T data,
                                                               CamCapability camCapability) {
            if (isError()) {
                CLog.e(TAG, "can't get nextRequest, sequence got error");
                return null;
            }

            if (isDone()) {
                CLog.e(TAG, "can't get nextRequest, already sequence is done");
                return null;
            }

            // Incremented before the first-call check, so the setup block runs exactly when this
            // is the first request issued.
            mCurrentSequenceCount++;
            if (usage == Usage.RESOURCE_IMAGE) {
                mCurrentProcessCount++;
            }

            // Only the first frame's metadata shapes the sequence, and later frames reuse what is
            // stored here.
            if (mCurrentSequenceCount == 1) {
                CaptureMetadata captureMetadata =
                        ((ImageBuffer) data).getImageInfo().getCaptureMetadata();
                Objects.requireNonNull(captureMetadata);
                verifyDsModeAndExtraInfo(captureMetadata);

                BitSet infoPreprocessingOption = new BitSet(2);

                // Resolved before the watermark so that the watermark is built for the final
                // result size, and the bundle entry is overwritten so that nodes see the new size.
                Size captureResultSize = getResultCaptureSize(mResultSize, camCapability,
                        captureMetadata);
                if (captureResultSize.equals(mResultSize) == false) {
                    CLog.i(TAG, "first nextRequest: resultSize is changed from "
                            + mResultSize + " to " + captureResultSize);
                    mResultSize = captureResultSize;
                    mExtraBundle.put(ExtraBundle.INFO_RESULT_CAPTURE_SIZE, captureResultSize);
                    if (mDsMode == 0) {
                        // Bit 0: result size changed without dynamic shot
                        infoPreprocessingOption.set(0);
                    }
                }

                // Skipped when no generator was set, leaving WATERMARK_INFO absent from the
                // bundle.
                if (mWatermarkGenerator != null) {
                    WatermarkInfo watermarkInfo = mWatermarkGenerator.createWatermarkInfo(
                            new WatermarkIngredients(mResultSize));
                    CLog.i(TAG, "first nextRequest: resultSize = " + mResultSize +
                            ", watermarkInfo = " + watermarkInfo);
                    mExtraBundle.put(ExtraBundle.WATERMARK_INFO, watermarkInfo);
                }

                if (NodeFeature.FEATURE_SUPPORT_SUPER_HDR) {
                    // Bit 1: super HDR supported
                    infoPreprocessingOption.set(1);
                }
                mExtraBundle.put(ExtraBundle.INFO_PREPROCESSING_OPTION, infoPreprocessingOption);

                // The capability and the other entries above are stored before the chain
                // configuration is built, because it receives mExtraBundle.
                mExtraBundle.put(ExtraBundle.INFO_CAMCAPABILITY, camCapability);

                createNodeChainConfiguration(data, mExtraBundle, camCapability);
            }

            CLog.i(TAG, "nextRequest - ppSequenceId %d, usage %s, currentProcessCount %d, totalProcessCount %d, " +
                            "currentSequenceCount %d, totalSequenceCount %d",
                    mId, usage, mCurrentProcessCount, mTotalProcessCount, mCurrentSequenceCount,
                    mTotalSequenceCount);

            // Data, usage and capability come from this call, while mode, format and chain
            // configuration come from the sequence.
            return new ProcessRequestImpl<>(
                    mProcessType, mDsMode, mDynamicShotInfo.getDsExtraInfo(), mResultFormat,
                    mNodeChainConfiguration, usage, null, null, data, ExtraBundle.obtain(mExtraBundle),
                    camCapability, mId, mCurrentProcessCount, mTotalProcessCount);
        }

        @Override
        public synchronized void remove(ExtraBundle.Key key) {
            mExtraBundle.remove(key);
        }

        /**
         * Returns whatever ExtraBundle.put returns for the key. Later requests see the change
         * because each one obtains its bundle from mExtraBundle.
         */
        @Override
        public synchronized <T> T set(ExtraBundle.Key<T> key, T value) {
            return mExtraBundle.put(key, value);
        }

        @Override
        public synchronized <T extends BufferBase> boolean setBufferAsSingleUseFile(
                ExtraBundle.Key<T> key, T value) {
            return mExtraBundle.putBufferAsSingleUseFile(key, value);
        }

        /**
         * Not synchronized, unlike most setters here. It is read only inside the synchronized
         * first nextRequest.
         */
        @Override
        public void setWatermarkGenerator(WatermarkGenerator watermarkGenerator) {
            mWatermarkGenerator = watermarkGenerator;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "ppSequenceId %d, mode 0x%X, extraInfo 0x%X, resultFormat %d, resultSize %s, " +
                            "totalProcessCount %d, totalYuvProcessCount %d, totalSequenceCount %d, processType %s, " +
                            "needDepth %b, isErrorSequence %b, error %d, errorReason %s",
                    mId, mDsMode, mDynamicShotInfo.getDsExtraInfo(), mResultFormat, mResultSize,
                    mTotalProcessCount, mRequiredYuvProcessCount, mTotalSequenceCount, mProcessType,
                    mNeedDepth, mIsErrorSequence, mError, mErrorReason);
        }
    }
}
