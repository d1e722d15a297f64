/*
 * Picks the calculator whose RAW setting matches the shot's mode and turns the shot's condition
 * into three counts. calculate is the entry point: it tests each preset calculator with
 * matchesDynamicShotInfo, then count reads the main and sub picture counts and returns them as a
 * SequenceCountData. A calculator holds no state beyond its RAW flag, so the shared list can serve
 * every call.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.processor.ProcessRequest;

import java.util.List;

/**
 * Counts the requests of a processing sequence from its dynamic shot condition: the main and sub
 * picture counts (DynamicShotUtils.getDsPicMainCount/getDsPicSubCount) are the frames to process.
 * A RAW capture mode delivers its main frames as RAW, so only its sub frames are YUV. A post
 * processed sequence has one more step, its draft picture.
 */
public final class SequenceCountCalculator {
    /**
     * The list has one entry per RAW setting, so every shot info matches exactly one of them, and
     * the orElseThrow in calculate is never reached with these two.
     */
    private static final List<SequenceCountCalculator> CALCULATORS =
            List.of(new SequenceCountCalculator(true), new SequenceCountCalculator(false));

    private final boolean mRawCapture;

    private SequenceCountCalculator(boolean rawCapture) {
        mRawCapture = rawCapture;
    }

    public static boolean matchesDynamicShotInfo(DynamicShotInfo dynamicShotInfo, SequenceCountCalculator calculator) {
        return DynamicShotMode.getDsMode(dynamicShotInfo.getDsMode()).contains(DynamicShotMode.Property.RAW_CAPTURE)
                == calculator.mRawCapture;
    }

    /**
     * dynamicShotInfo is read before any check, so a null info throws NullPointerException.
     */
    public static SequenceCountData calculate(ProcessRequest.ProcessType processType, DynamicShotInfo dynamicShotInfo) {
        SequenceCountCalculator calculator = CALCULATORS.stream()
                .filter(candidate -> matchesDynamicShotInfo(dynamicShotInfo, candidate))
                .findFirst()
                .orElseThrow(IllegalStateException::new);
        return calculator.count(processType, dynamicShotInfo);
    }

    private SequenceCountData count(ProcessRequest.ProcessType processType, DynamicShotInfo dynamicShotInfo) {
        int dsCondition = dynamicShotInfo.getDsCondition();
        int mainCount = DynamicShotUtils.getDsPicMainCount(dsCondition);
        int subCount = DynamicShotUtils.getDsPicSubCount(dsCondition);
        int totalProcessCount = mainCount + subCount;
        // Example: main 3 and sub 2 give a total of 5; a RAW calculator asks for 2 YUV frames, the
        // other for all 5.
        int requiredYuvProcessCount = mRawCapture ? subCount : totalProcessCount;
        // POST_PROCESS adds the draft step, so 5 frames make 6 sequence steps; any other process
        // type keeps 5.
        int totalSequenceCount = totalProcessCount + (processType == ProcessRequest.ProcessType.POST_PROCESS ? 1 : 0);
        return new SequenceCountData(totalProcessCount, requiredYuvProcessCount, totalSequenceCount);
    }

    /**
     * Immutable result, set once by count.
     */
    public static final class SequenceCountData {
        private final int mTotalProcessCount;
        private final int mRequiredYuvProcessCount;
        private final int mTotalSequenceCount;

        SequenceCountData(int totalProcessCount, int requiredYuvProcessCount, int totalSequenceCount) {
            mTotalProcessCount = totalProcessCount;
            mRequiredYuvProcessCount = requiredYuvProcessCount;
            mTotalSequenceCount = totalSequenceCount;
        }

        public int getTotalProcessCount() {
            return mTotalProcessCount;
        }

        public int getRequiredYuvProcessCount() {
            return mRequiredYuvProcessCount;
        }

        public int getTotalSequenceCount() {
            return mTotalSequenceCount;
        }
    }
}
