/*
 * Four-column GIF drawer layout for unfolded flex portrait that uses the capture-view top margin
 * and paddings. Apart from its column count and log tag, it matches CaptureViewLandscapeLayout.
 * The base class reads the paddings through the overridden getters when it computes item spacing.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;
import com.samsung.android.beltetra.R;

public final class UnfoldedFlexPortraitLayout extends ModernGifRuntimeLayout{

    public UnfoldedFlexPortraitLayout(GifSearchBinding viewBinding) {
        super(viewBinding, 1, 0);
        // These reads run only after super returns, so until then the fields are 0.
        // GifRuntimeLayout's constructor does not itself call the overridden getters.
        this.topMarginCaptureView = getResources().getDimensionPixelOffset(R.dimen.gif_layout_top_margin_capture_view);
        this.startPaddingCaptureView = getResources().getDimensionPixelOffset(R.dimen.gif_layout_start_padding_capture_view);
        this.endPaddingCaptureView = getResources().getDimensionPixelOffset(R.dimen.gif_layout_end_padding_capture_view);
    }

    public final String layoutName = "FoldGifDrawerRuntimeLayouts-UnfoldedFlexPortrait";
    public final int columnCount = 4;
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
