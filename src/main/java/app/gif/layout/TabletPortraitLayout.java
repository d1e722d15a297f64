/*
 * Eight-column GIF drawer layout for portrait tablets with the default margins and paddings.
 * Variant 1 leaves includeDisplayCutout false, so menu padding uses navigation bar insets alone.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

public final class TabletPortraitLayout extends ModernGifRuntimeLayout {

    public TabletPortraitLayout(GifSearchBinding viewBinding) {
        super(viewBinding, 1, 0);
    }

    public final String layoutName = "TabletGifDrawerRuntimeLayouts-Portrait";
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
