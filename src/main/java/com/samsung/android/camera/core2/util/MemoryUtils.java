package com.samsung.android.camera.core2.util;

import android.app.ActivityManager;

import com.samsung.android.camera.core2.CamCapability;

import java.util.Arrays;

/**
 * Memory utility for buffer allocation
 */
public class MemoryUtils {
    public static final long DEFAULT_MAX_BUFFER_POOL_SIZE = 0x1E000000;
    private static final int DEFAULT_MAX_RAW_BUFFER_NUM = 3;
    private static final long GIGA_BYTES = 1024 * 1024 * 1024;
    private static final long MEGA_BYTES = 1024 * 1024;
    private static final int NODE_CHAIN_DEINIT_THRESHOLD_GIGA = 4;
    private static final CLog.Tag TAG = new CLog.Tag("MemoryUtils");

    /**
     * The low 4 bits select the memory level, and bit 4 disables releasing free buffers. For
     * example, 0x13 gives level 3 (HIGH) with release disabled, and 0x03 gives HIGH with release
     * enabled. A level outside 0 to 4 throws in valueOf during static initialization, so the first
     * use of this class fails.
     */
    private static final int MEMORY_USAGE_LEVEL_FEATURE =
            FloatingFeatureUtils.getFeatureInt("SEC_FLOATING_FEATURE_CAMERA_CONFIG_MEMORY_USAGE_LEVEL");
    private static final int DEVICE_MEMORY_USAGE_LEVEL = (MEMORY_USAGE_LEVEL_FEATURE & 0x0F);
    private static final int DISABLE_RELEASE_FREE_BUFFERS = (MEMORY_USAGE_LEVEL_FEATURE & 0x10) >> 4;
    private static final MemoryLevel MEMORY_LEVEL = MemoryLevel.valueOf(DEVICE_MEMORY_USAGE_LEVEL);

    /**
     * Returns the buffer pool size of the device memory level
     *
     * @return The buffer pool size
     */
    public static int getBufferPoolSize() {
        // CHECKSTYLE IGNORE 1 LINE
        return MEMORY_LEVEL.getBufferPoolSize();
    }

    public static MemoryLevel getDeviceMemoryLevel() {
        return MEMORY_LEVEL;
    }

    /**
     * Get maximum number of buffers for raw image reader
     *
     * @param capability CamCapability instance
     * @return maximum buffer number
     */
    public static int getMaxBufferCountOfRawImageReader(CamCapability capability) {
        // The level-specific count applies only with one of these features. For example, HIGH
        // gives 9 with a feature and 3 without.
        if (capability.getSamsungFeatureSuperNightPPPAvailable() || capability.getSamsungFeatureBokehNightAvailable()) {
            return MEMORY_LEVEL.getMaxRawBufferNum();
        }
        return DEFAULT_MAX_RAW_BUFFER_NUM;
    }

    /**
     * Get maximum number of buffers to allocate for YUV image reader
     *
     * @return maximum buffer number
     */
    public static int getMaxBufferNumOfYuvImageReader() {
        return MEMORY_LEVEL.getMaxYuvBufferNum();
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo;
    }

    public static boolean isAvailableMemoryEnough(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(activityManager);

        // Equal values count as enough memory.
        boolean isAvailable = memoryInfo.threshold <= memoryInfo.availMem;
        if (!isAvailable) {
            CLog.w(TAG, "available memory is not enough : available %d, threshold %d", memoryInfo.availMem,
                    memoryInfo.threshold);
        }

        return isAvailable;
    }

    public static boolean isBufferPoolAvailable(ActivityManager activityManager, long bufferPoolSize) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(activityManager);

        boolean isAvailable = memoryInfo.threshold <= memoryInfo.availMem;
        if (!isAvailable) {
            CLog.w(TAG, "available bufferPool memory is not enough : available mem %d, threshold %d, PoolSize %d",
                    memoryInfo.availMem, memoryInfo.threshold, bufferPoolSize);
            return false;
        }

        // Checked only after the memory check passes. A size equal to the limit is accepted.
        if (DEFAULT_MAX_BUFFER_POOL_SIZE < bufferPoolSize) {
            CLog.w(TAG, "Exceed max buffer pool size %d", bufferPoolSize);
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Returns whether the memory level of this device is greater than the given memory level or not.
     *
     * @param checkMemoryLevel memory level to check
     * @return whether the memory level of this device is greater than the given memory level or not.
     */
    public static boolean isGreaterThan(MemoryLevel checkMemoryLevel) {
        // compareTo follows the declaration order of MemoryLevel, not id, so reordering the
        // constants changes both comparisons.
        return MEMORY_LEVEL.compareTo(checkMemoryLevel) > 0;
    }

    /**
     * Returns whether the memory level of this device is less than the given memory level or not.
     *
     * @param checkMemoryLevel memory level to check
     * @return whether the memory level of this device is less than the given memory level or not.
     */
    public static boolean isLessThan(MemoryLevel checkMemoryLevel) {
        return MEMORY_LEVEL.compareTo(checkMemoryLevel) < 0;
    }

    /**
     * Check whether it should be deinitialized solution due to available memory is less than its threshold.
     *
     * @param activityManager activity manager
     * @return availableMemory is less than threshold or not.
     */
    public static boolean isNeedDeinitSolution(ActivityManager activityManager) {
        // A null manager never requests deinitialization.
        if (activityManager == null) {
            return false;
        }

        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(activityManager);

        int cutOffThreshold = MEMORY_LEVEL.getCutOffThreshold();
        // The multiplication is done in long arithmetic. For example, MID gives 400 * 1,048,576 =
        // 419,430,400 bytes. VERY_LOW has a cutoff of 0 and can never trigger.
        if (cutOffThreshold * MEGA_BYTES > memoryInfo.availMem) {
            CLog.w(TAG, "need to deinitialize solution for memory : available mem %d MB, threshold %d MB",
                    memoryInfo.availMem / MEGA_BYTES, cutOffThreshold);
            return true;
        }

        return false;
    }

    /**
     * Get whether Releasing free buffers is enabled or not.
     *
     * @return whether Releasing free buffers is enabled or not.
     */
    public static boolean isReleaseFreeBuffersEnabled() {
        // CHECKSTYLE IGNORE 1 LINE
        return DISABLE_RELEASE_FREE_BUFFERS == 0;
    }

    /**
     * Check whether need to deinitialize node chain due to total memory is less than its threshold.
     *
     * @param activityManager activity manager
     * @return totalMemory is less than threshold or not.
     */
    public static boolean needNodeChainDeinitialize(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(activityManager);
        // Integer division truncates, so 4.9 GiB of total memory counts as 4 and returns true.
        long totalMemoryInGB = memoryInfo.totalMem / GIGA_BYTES;

        return totalMemoryInGB <= NODE_CHAIN_DEINIT_THRESHOLD_GIGA;
    }

    /**
     * Constants are declared in ascending id order. isGreaterThan and isLessThan rely on this
     * order, and valueOf relies on the ids being unique.
     */
    public enum MemoryLevel {
        // @formatter:off
        //                           level cutoff (MB) Yuv   Raw     BufferPool
        VERY_LOW        (0,   0,      5,      7,      1),
        LOW             (1,   300,    5,      7,      5),
        MID             (2,   400,    7,      9,      10),
        HIGH            (3,   800,    7,      9,      15),
        VERY_HIGH       (4,   1200,   7,      9,      30),
        ;
        // @formatter:on

        private final int bufferPoolSize;
        private final int cutOffThreshold;
        private final int id;
        private final int maxRawBufferNum;
        private final int maxYuvBufferNum;

        MemoryLevel(int id, int cutOffThreshold, int maxYuvBufferNum, int maxRawBufferNum, int bufferPoolSize) {
            this.id = id;
            this.cutOffThreshold = cutOffThreshold;
            this.maxYuvBufferNum = maxYuvBufferNum;
            this.maxRawBufferNum = maxRawBufferNum;
            this.bufferPoolSize = bufferPoolSize;
        }

        /**
         * Linear search by id; an unknown id throws IllegalArgumentException.
         */
        public static MemoryLevel valueOf(int id) {
            return Arrays.stream(MemoryLevel.values())
                    .filter(memoryLevel -> matchesId(id, memoryLevel))
                    .findFirst()
                    .orElseThrow(() -> invalidLevelException(id));
        }

        private static boolean matchesId(int id, MemoryLevel memoryLevel) {
            return memoryLevel.getId() == id;
        }

        private static IllegalArgumentException invalidLevelException(int id) {
            return new IllegalArgumentException("memory level is not valid : " + id);
        }

        public int getBufferPoolSize() {
            return this.bufferPoolSize;
        }

        public int getCutOffThreshold() {
            return this.cutOffThreshold;
        }

        public int getId() {
            return this.id;
        }

        public int getMaxRawBufferNum() {
            return this.maxRawBufferNum;
        }

        public int getMaxYuvBufferNum() {
            return this.maxYuvBufferNum;
        }
    }
}
