package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the GIF drawer's menu (kind 1): the menu takes every touch on it, so none
 * reaches the preview underneath.
 */
public final class GifDrawerTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    public GifDrawerTouchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
