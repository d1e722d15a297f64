/*
 * Gesture listener that sends single taps to the VizARProcessor for text-node editing and keeps a
 * drag state that callers read through getDragState. onDown resets the state, onScroll advances
 * it, and every handler returns false.
 */
package com.samsung.android.arscene.gesture;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.samsung.android.arscene.vizar.VizARProcessor;

public class TapTextListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "TapTextListener";

    /**
     * -1 means no scroll has been seen since the last down. A multi-finger scroll locks the state
     * at ACTION_CANCEL until the next onDown.
     */
    private int mDragState = -1;

    private VizARProcessor mVizARProcessor;

    public TapTextListener(VizARProcessor vizARProcessor) {
        mVizARProcessor = vizARProcessor;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG, "onDown");
        mDragState = -1;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp");

        mVizARProcessor.editTextNode(e);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(e2.getPointerCount() > 1) {
            mDragState = MotionEvent.ACTION_CANCEL;
        } else if(mDragState != MotionEvent.ACTION_CANCEL) {
            // For a one-finger drag, onDown sets -1, the first scroll sets ACTION_DOWN, and later
            // scrolls copy e2's action, normally ACTION_MOVE.
            if(mDragState == -1) {
                mDragState = MotionEvent.ACTION_DOWN;
            } else {
                mDragState = e2.getAction();
            }
        }
        return false;
    }

    public int getDragState() {
        return mDragState;
    }
}
