/*
 * Forwards pinch gestures to a VizARProcessor. Each scale step sets the processor's mIsScaleOn
 * flag and passes the detector's factor to scaleActiveGameNode. The end of the pinch clears the
 * flag and reports whether the last step grew or shrank the node.
 */
package com.samsung.android.arscene.gesture;

import android.util.Log;
import android.view.ScaleGestureDetector;

import com.samsung.android.arscene.vizar.VizARProcessor;

public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final String TAG = "RotationGestureDetector";
    private VizARProcessor mVizARSystemProessor;
    /**
     * Starts at 1.0 and is not reset between gestures, so it keeps the last factor of the previous
     * pinch.
     */
    float mScaleVal = 1.0f;

    public ScaleListener(VizARProcessor processor) {
        mVizARSystemProessor = processor;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is relative to the previous scale event, so 1.05 means 5% larger since
        // the last step, not since the pinch began.
        mScaleVal = detector.getScaleFactor();
        Log.d(TAG, "Scale value is " + mScaleVal);
        mVizARSystemProessor.mIsScaleOn = true;
        mVizARSystemProessor.scaleActiveGameNode(mScaleVal);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.e(TAG, "onScaleBegin");
        return super.onScaleBegin(detector);
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        mVizARSystemProessor.mIsScaleOn = false;
        // Only the final step's direction counts: 1.02 reports true, 0.98 reports false, and
        // exactly 1.0 calls nothing.
        if(mScaleVal > 1.0f)
            mVizARSystemProessor.scaleCompleted(true);
        else if(mScaleVal < 1.0f)
            mVizARSystemProessor.scaleCompleted(false);
    }
}
