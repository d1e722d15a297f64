package listener;

import android.view.ViewTreeObserver;

import com.samsung.android.beltetra.main.MainLayout;

/**
 * Pre-draw listener of the main layout (kind 3): after a direct turn between 90 and -90 degrees
 * the first frame, still laid out for the old side, is skipped once; the listener then removes
 * itself.
 */
public final class RotateOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final MainLayout layout;

    public RotateOnPreDrawListener(int kind, MainLayout layout) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        this.layout.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }
}
