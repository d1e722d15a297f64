package com.samsung.android.arscene.gesture;

import android.view.MotionEvent;

import com.samsung.android.arscene.vizar.VizARProcessor;

/**
 * Turns the active node with a two-finger twist: each move rotates it by the change in the angle
 * of the line between the two fingers, in degrees, and lifting a finger ends the rotation.
 */
public class RotationGestureDetector {
    private final VizARProcessor mVizARProcessor;
    private float mPrevAngle;
    private boolean mRotating = false;

    public RotationGestureDetector(VizARProcessor processor) {
        mVizARProcessor = processor;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mPrevAngle = angleOf(event);
                    mRotating = true;
                    mVizARProcessor.mIsRotOn = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRotating && event.getPointerCount() == 2) {
                    float angle = angleOf(event);
                    float delta = angle - mPrevAngle;
                    // Crossing the +-180 boundary is a small turn, not a full one.
                    if (delta > 180.0f) {
                        delta -= 360.0f;
                    } else if (delta < -180.0f) {
                        delta += 360.0f;
                    }
                    mPrevAngle = angle;
                    mVizARProcessor.rotateActiveGameNode(delta);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRotating) {
                    mRotating = false;
                    mVizARProcessor.mIsRotOn = false;
                    mVizARProcessor.rotateCompleted();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float angleOf(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
