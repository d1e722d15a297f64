/*
 * Immutable pair of flags that says whether a capture needs a RAW frame, a YUV frame, both or
 * neither. Equality and hashing use both flags, so two instances with the same needs are
 * interchangeable as map keys or set members.
 */
package com.samsung.android.camera.core2.container;

import java.util.Objects;

public class CaptureIndexInfo {
    private final boolean isNeedRawCapture;
    private final boolean isNeedYuvCapture;

    public CaptureIndexInfo(boolean isNeedRawCapture, boolean isNeedYuvCapture) {
        this.isNeedRawCapture = isNeedRawCapture;
        this.isNeedYuvCapture = isNeedYuvCapture;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;

        // The getClass check means a subclass instance never equals a plain CaptureIndexInfo, even
        // when both flags match.
        if (getClass() != obj.getClass()) return false;

        CaptureIndexInfo captureIndexInfo = (CaptureIndexInfo) obj;
        return isNeedRawCapture == captureIndexInfo.isNeedRawCapture()
                && isNeedYuvCapture == captureIndexInfo.isNeedYuvCapture();
    }

    @Override
    public int hashCode() {
        // Only four flag combinations exist, so at most four distinct hash values come out of
        // this.
        return Objects.hash(isNeedRawCapture, isNeedYuvCapture);
    }

    public boolean isNeedRawCapture() {
        return isNeedRawCapture;
    }

    public boolean isNeedYuvCapture() {
        return isNeedYuvCapture;
    }

    @Override
    public String toString() {
        return "CaptureIndexInfo{" +
                "isNeedRawCapture=" + isNeedRawCapture +
                ", isNeedYuvCapture=" + isNeedYuvCapture +
                '}';
    }
}
