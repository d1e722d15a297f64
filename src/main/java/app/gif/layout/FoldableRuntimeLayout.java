/*
 * Shared base for layouts whose GIF menu padding depends on which way the landscape screen faces,
 * and which register themselves as the root view's rotate action while the soft keyboard is up.
 * Each keyboard hook first runs the base padding and translation logic, then sets or clears the
 * rotate action. Detaching also clears it, so the root is not left pointing at a detached layout.
 */
package app.gif.layout;

import android.content.Context;
import android.graphics.Insets;
import android.view.WindowInsets;

import app.camera.util.SystemUtil;
import app.databinding.GifSearchBinding;
import app.ui.widget.VideoCallback;
import ui.layout.OperatorAdapter;

/**
 * Contains common logic for layouts whose menu padding depends on the landscape direction and which act as
 * rotate action while the IME is visible.
 */
public abstract class FoldableRuntimeLayout
        extends ModernGifRuntimeLayout
        implements VideoCallback {

    public FoldableRuntimeLayout(GifSearchBinding viewBinding) {
        // Variant 0 sets includeDisplayCutout, so cutout insets are added to navigation bar insets
        // wherever menu padding is taken from the window.
        super(viewBinding, 0, 0);
    }

    @Override
    public final OperatorAdapter computeInsetsPadding(Insets windowInsets) {
        // Wraps the raw insets in mode 2, the same form the base computeInsetsPadding returns. It
        // then wraps that again in mode 0 for reverse landscape or mode 1 otherwise; what each
        // mode keeps is defined by OperatorAdapter.
        OperatorAdapter insets = new OperatorAdapter(2, windowInsets);
        Context context = viewBinding.getRoot().getContext();
        return SystemUtil.isReverseLandscape(context) ?
                new OperatorAdapter(0, insets) :
                new OperatorAdapter(1, insets);
    }

    @Override
    public final void applyImeInvisibleLayout(WindowInsets windowInsets) {
        super.applyImeInvisibleLayout(windowInsets);
        viewBinding.root.setRotateAction(null);
    }

    @Override
    public final void applyImeVisibleLayout(WindowInsets windowInsets) {
        super.applyImeVisibleLayout(windowInsets);
        viewBinding.root.setRotateAction(this);
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        viewBinding.root.setRotateAction(null);
    }

    /**
     * VideoCallback calls have no effect on this layout; only its role as the root's rotate action
     * is used.
     */
    @Override
    public final void setPlaying(boolean z) {
        // empty
    }

    @Override
    public final void stop() {
        // empty
    }

}
