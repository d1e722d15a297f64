/*
 * Ten-column GIF drawer layout for the unfolded flex landscape form factor. Variant 1 keeps
 * display cutout insets out of the menu padding, and the base margins and paddings are used.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

public final class UnfoldedFlexLandscapeLayout extends ModernGifRuntimeLayout {

    public UnfoldedFlexLandscapeLayout(GifSearchBinding viewBinding) {
        super(viewBinding, 1, 0);
    }

    public final String layoutName = "FoldGifDrawerRuntimeLayouts-UnfoldedFlexLandscape";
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
