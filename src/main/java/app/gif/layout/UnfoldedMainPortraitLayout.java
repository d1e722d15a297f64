/*
 * Eight-column GIF drawer layout for the unfolded main portrait form factor. It keeps the base
 * margins and paddings, and its variant 1 constructor argument keeps display cutout insets out of
 * the menu padding.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

/**
 * A layout for portrait unfolded screen.
 */
public final class UnfoldedMainPortraitLayout extends ModernGifRuntimeLayout {

    public UnfoldedMainPortraitLayout(GifSearchBinding viewBinding) {
        super(viewBinding, 1, 0);
    }

    public final String layoutName = "FoldGifDrawerRuntimeLayouts-UnfoldedMainPortrait";
    public final int columnCount = 8;

    @Override
    public final int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public final String getLayoutName() {
        return this.layoutName;
    }
}
