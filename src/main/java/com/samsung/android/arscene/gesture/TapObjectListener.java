/*
 * Keeps the same drag state for each gesture as the other tap listeners. Only a single tap-up is
 * forwarded, to the VizARProcessor's editObjectNode; touch-down just resets the state.
 */
package com.samsung.android.arscene.gesture;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.samsung.android.arscene.vizar.VizARProcessor;

public class TapObjectListener extends GestureDetector.SimpleOnGestureListener {

    private VizARProcessor mVizARProcessor;
    private static final String TAG = "TapObjectListener";
    private int mDragState = -1;

    public TapObjectListener(VizARProcessor processor) {
        mVizARProcessor = processor;
    }

    public int getDragState() {
        return mDragState;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG, "onDown");
        // Reset on every touch-down so each new gesture starts with no scroll recorded.
        mDragState = -1;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // More than one pointer pins the state to 3 until the next onDown. Otherwise the first
        // scroll records ACTION_DOWN (0) and later ones record e2's raw action.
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
        // GestureDetector calls this on the up event of a tap that stayed within the touch slop,
        // so drags do not trigger an edit.
        mVizARProcessor.editObjectNode(e);
        return false;
    }

}
