/*
 * Supplies the GIF drawer layout for the capture-and-view landscape form factor. It is a
 * six-column grid whose top margin and horizontal paddings come from the capture-view dimension
 * resources instead of the defaults read by GifRuntimeLayout. The base class reads the paddings
 * through the overridden getters when it computes item spacing, so the values read here replace
 * the defaults there.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;
import com.samsung.android.beltetra.R;

/**
 * A layout for capture and view mode on landscape unfolded screen.
 */
public final class CaptureViewLandscapeLayout extends ModernGifRuntimeLayout {

    public CaptureViewLandscapeLayout(GifSearchBinding viewBinding) {
        // Variant 1 leaves includeDisplayCutout false, so the keyboard layouts pad the menu by
        // navigation bar insets alone.
        super(viewBinding, 1, 0);
        // These reads run only after super returns, so until then the three fields hold 0.
        // GifRuntimeLayout's constructor does not itself call any of the getters overridden here.
        this.topMarginCaptureView = this.getResources().getDimensionPixelOffset(R.dimen.gif_layout_top_margin_capture_view);
        this.startPaddingCaptureView = this.getResources().getDimensionPixelOffset(R.dimen.gif_layout_start_padding_capture_view);
        this.endPaddingCaptureView = this.getResources().getDimensionPixelOffset(R.dimen.gif_layout_end_padding_capture_view);
    }

    public final String layoutName = "FoldGifDrawerRuntimeLayouts-UnfoldedC&VLandscape";
    public final int columnCount = 6;
    public final int topMarginCaptureView;
    public final int startPaddingCaptureView;
    public final int endPaddingCaptureView;

    @Override
    public final int getTopMargin() {
        return this.topMarginCaptureView;
    }

    @Override
    public final int getStartPadding() {
        return this.startPaddingCaptureView;
    }

    @Override
    public final int getEndPadding() {
        return this.endPaddingCaptureView;
    }

    @Override
    public final int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public final String getLayoutName() {
        return this.layoutName;
    }
}
