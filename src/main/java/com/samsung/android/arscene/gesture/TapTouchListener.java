/*
 * Records a drag state for each gesture, which callers read through getDragState; the tap and
 * long-press callbacks only log.
 */
package com.samsung.android.arscene.gesture;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.samsung.android.arscene.vizar.VizARProcessor;

public class TapTouchListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "TapTouchListener";
    private VizARProcessor mVizARProcessor;
    /**
     * Stays -1 until the first scroll after a touch-down, and becomes 3 once more than one pointer
     * is seen.
     */
    private int mDragState = -1;

    public TapTouchListener(VizARProcessor _VizARProcessor) {
        mVizARProcessor = _VizARProcessor;
    }

    public int getDragState() {
        return mDragState;
    }

    public boolean onDown(MotionEvent e) {
        Log.i(TAG, "onDown");
        mDragState = -1;
        return false;
    }

    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress");
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Example: one finger down and then moving gives -1, then ACTION_DOWN (0), then e2's
        // action such as ACTION_MOVE. Adding a second finger sets 3, and later one-finger scrolls
        // leave it there.
        if (e2.getPointerCount() > 1) {
            mDragState = 3;
        } else if (mDragState != 3) {
            if (mDragState == -1) {
                mDragState = MotionEvent.ACTION_DOWN;
            } else {
                mDragState = e2.getAction();
            }
        }

        // Returning false reports the scroll as unconsumed to whoever feeds events to the
        // detector.
        return false;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp");
        return false;
    }
}
