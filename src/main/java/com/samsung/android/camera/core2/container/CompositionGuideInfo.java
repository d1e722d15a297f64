/*
 * Mutable holder for a composition guide: a horizontal move, a vertical move, an angle and a
 * status. Each value is boxed, so null can stand for "not set". The no-argument constructor and
 * reset both leave all four values null, and the setters fill them in one at a time.
 */
package com.samsung.android.camera.core2.container;

import java.util.Locale;

public class CompositionGuideInfo {

    private Float mMoveX;
    private Float mMoveY;
    private Float mAngle;
    /**
     * Unlike the other three fields this one is public, so callers can write it directly without
     * going through setStatus.
     */
    public Integer mStatus;

    public CompositionGuideInfo() {
        mMoveX = null;
        mMoveY = null;
        mAngle = null;
        mStatus = null;
    }

    public CompositionGuideInfo(Float moveX, Float moveY, Float angle, Integer status) {
        mMoveX = moveX;
        mMoveY = moveY;
        mAngle = angle;
        mStatus = status;
    }

    public Float getAngle() {
        return mAngle;
    }

    public Float getMoveX() {
        return mMoveX;
    }

    public Float getMoveY() {
        return mMoveY;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void reset() {
        mMoveX = null;
        mMoveY = null;
        mAngle = null;
        mStatus = null;
    }

    public void setAngle(Float angle) {
        mAngle = angle;
    }

    public void setMoveX(Float moveX) {
        mMoveX = moveX;
    }

    public void setMoveY(Float moveY) {
        mMoveY = moveY;
    }

    public void setStatus(Integer status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        // Locale.UK keeps the decimal separator a dot. A %f value prints with six decimals, for
        // example 1.5 becomes 1.500000. A null field prints as the text null instead of throwing.
        return String.format(Locale.UK, "mMoveX(%f), mMoveY(%f), mAngle(%f), mStatus(%d)", mMoveX, mMoveY, mAngle, mStatus);
    }
}
