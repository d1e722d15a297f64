package com.samsung.android.camera.core2.processor.gppm;

/**
 * Tasks the global post-processing manager can run on a saved picture. The mode is the task's id
 * in ExtraBundle.GPPM_TASK_MODE and at the service; when several tasks are required, the one with
 * the lowest priority value runs.
 */
public enum GppmTaskType {
    NONE(0, Integer.MAX_VALUE),
    WATERMARK(1, 1);

    private final int mMode;
    private final int mPriority;

    GppmTaskType(int mode, int priority) {
        mMode = mode;
        mPriority = priority;
    }

    public int getMode() {
        return mMode;
    }

    public int getPriority() {
        return mPriority;
    }
}
