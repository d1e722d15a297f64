package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the pen menu from reaching the preview underneath.
 */
public final class PenDrawerTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
