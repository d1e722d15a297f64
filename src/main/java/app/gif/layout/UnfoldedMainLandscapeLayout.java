/*
 * Ten-column GIF drawer layout for the unfolded main landscape form factor. It keeps the base
 * margins and paddings, and variant 1 limits menu padding to navigation bar insets without
 * cutouts.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

public final class UnfoldedMainLandscapeLayout extends ModernGifRuntimeLayout {

    public UnfoldedMainLandscapeLayout(GifSearchBinding viewBinding) {
        super(viewBinding, 1, 0);
    }

    public final String layoutName = "FoldGifDrawerRuntimeLayouts-UnfoldedMainLandscape";
    public final int columnCount = 10;

    @Override
    public final int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public final String getLayoutName() {
        return this.layoutName;
    }
}
