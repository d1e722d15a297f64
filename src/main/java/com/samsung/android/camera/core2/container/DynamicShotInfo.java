/*
 * Holds one mutable set of dynamic-shot values: a processing mode, a condition word, extra info,
 * device info and a physical camera id. Integer.MIN_VALUE and Long.MIN_VALUE serve as the unset
 * markers. The no-argument constructor and reset() both restore them, with processingMode at 0 and
 * the id at null, so getDsMode() reports 0 until a condition is set.
 */
package com.samsung.android.camera.core2.container;

import com.samsung.android.camera.core2.util.DynamicShotUtils;

import java.util.Locale;

public class DynamicShotInfo {
    private int processingMode;
    private int dsCondition;
    private int dsExtraInfo;
    private long dsDeviceInfo;
    private String runningPhysicalId;

    public DynamicShotInfo() {
        this.processingMode = 0;
        // Integer.MIN_VALUE marks the condition as unset, and getDsMode() checks for exactly this
        // value.
        this.dsCondition = Integer.MIN_VALUE;
        this.dsExtraInfo = Integer.MIN_VALUE;
        this.dsDeviceInfo = Long.MIN_VALUE;
        this.runningPhysicalId = null;
    }

    public DynamicShotInfo(int processingMode, int dsCondition, int dsExtraInfo, long dsDeviceInfo, String runningPhysicalId) {
        this.processingMode = processingMode;
        this.dsCondition = dsCondition;
        this.dsExtraInfo = dsExtraInfo;
        this.dsDeviceInfo = dsDeviceInfo;
        this.runningPhysicalId = runningPhysicalId;
    }

    public int getDsCondition() {
        return this.dsCondition;
    }

    public long getDsDeviceInfo() {
        return this.dsDeviceInfo;
    }

    public int getDsExtraInfo() {
        return this.dsExtraInfo;
    }

    /**
     * Returns 0 for an unset condition instead of passing the marker to DynamicShotUtils; any
     * other value is decoded there.
     */
    public int getDsMode() {
        if (Integer.MIN_VALUE == this.dsCondition) {
            return 0;
        }
        return DynamicShotUtils.getDsMode(this.dsCondition);
    }

    public String getRunningPhysicalId() {
        return this.runningPhysicalId;
    }

    public void reset() {
        this.processingMode = 0;
        this.dsCondition = Integer.MIN_VALUE;
        this.dsExtraInfo = Integer.MIN_VALUE;
        this.dsDeviceInfo = Long.MIN_VALUE;
        this.runningPhysicalId = null;
    }

    public void setDsCondition(int dsCondition) {
        this.dsCondition = dsCondition;
    }

    public void setDsDeviceInfo(long dsDeviceInfo) {
        this.dsDeviceInfo = dsDeviceInfo;
    }

    public void setDsExtraInfo(int dsExtraInfo) {
        this.dsExtraInfo = dsExtraInfo;
    }

    public void setProcessingMode(int processingMode) {
        this.processingMode = processingMode;
    }

    public void setRunningPhysicalId(String runningPhysicalId) {
        this.runningPhysicalId = runningPhysicalId;
    }

    @Override
    public String toString() {
        // Locale.UK keeps the hex output independent of the device locale; unset int fields print
        // as 0x80000000 and an unset dsDeviceInfo as 0x8000000000000000.
        return String.format(Locale.UK, "processingMode = 0x%X, dsCondition = 0x%X, dsMode = %s, dsExtraInfo = 0x%X, dsDeviceInfo = 0x%X, runningPhysicalId = %s", new Object[]{Integer.valueOf(this.processingMode), Integer.valueOf(this.dsCondition), DynamicShotMode.getDsModeName(DynamicShotUtils.getDsMode(Integer.valueOf(this.dsCondition))), Integer.valueOf(this.dsExtraInfo), Long.valueOf(this.dsDeviceInfo), this.runningPhysicalId});
    }
}
