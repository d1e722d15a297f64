package app.contract;

import android.view.MotionEvent;

/**
 * The presenter of the touch panel over the preview.
 */
public interface GestureEventPresenter {
    boolean onTouch(MotionEvent event);
}
