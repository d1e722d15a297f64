/*
 * Nine-column GIF drawer layout for landscape tablets. Variant 1 in the constructor keeps display
 * cutout insets out of the menu padding, and the default GifRuntimeLayout margins and paddings
 * apply.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

/**
 * A layout for landscape tablets.
 */
public final class TabletLandscapeLayout extends ModernGifRuntimeLayout {

    public TabletLandscapeLayout(GifSearchBinding viewBinding) {
        super(viewBinding, 1, 0);
    }

    public final String layoutName = "TabletGifDrawerRuntimeLayouts-Landscape";
    public final int columnCount = 9;

    @Override
    public final int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public final String getLayoutName() {
        return this.layoutName;
    }
}
