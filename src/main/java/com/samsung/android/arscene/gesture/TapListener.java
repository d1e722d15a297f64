/*
 * Tracks a drag state for each gesture, which callers read back through getDragState. On every
 * touch-down it also asks the VizARProcessor to select a game node from the event.
 */
package com.samsung.android.arscene.gesture;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.samsung.android.arscene.vizar.VizARProcessor;

public class TapListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "TapListener";
    private VizARProcessor mVizARProcessor;
    /**
     * -1 means no scroll since the last touch-down; 3 marks a gesture that had more than one
     * pointer.
     */
    private int mDragState = -1;

    public TapListener(VizARProcessor _VizARProcessor) {
        mVizARProcessor = _VizARProcessor;
    }

    public int getDragState() {
        return mDragState;
    }

    public boolean onDown(MotionEvent e) {
        Log.d(TAG, "onDown");
        mDragState = -1;
        // Selection happens on touch-down, so a node can be picked before the gesture turns out to
        // be a tap or a drag.
        mVizARProcessor.selectGameNode(e);
        return false;
    }

    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress");
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Trace: the first one-finger scroll stores ACTION_DOWN (0) and later ones copy e2's
        // action, such as ACTION_MOVE. A second finger switches the state to 3, which stays until
        // the next onDown.
        if (e2.getPointerCount() > 1) {
            mDragState = 3;
        } else if (mDragState != 3) {
            if (mDragState == -1) {
                mDragState = MotionEvent.ACTION_DOWN;
            } else {
                mDragState = e2.getAction();
            }
        }
        return false;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp");
        return false;
    }
}
