package app.ui.listeners;

import android.view.View;

import app.gif.layout.GifRuntimeLayout;

import com.samsung.android.beltetra.main.ui.view.CaptureViewListView;
import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;
import com.samsung.android.beltetra.main.ui.view.GifDrawer;
import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;
import com.samsung.android.beltetra.main.ui.view.QuickSettings;

/**
 * Layout change listener of an owner view, by kind: 0 the capture list redraws its item
 * decorations, 1 the drawing toolbar reports its new bounds, 2 the GIF drawer lays itself out
 * again after its list changed width, 3 the object picker picks its button backgrounds again,
 * 4 quick settings redraws the cover screen icon, 6 a GIF runtime layout recomputes the spacing
 * of its grid after a width change.
 */
public final class ViewLayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object owner;

    public ViewLayoutChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean widthChanged = right - left != oldRight - oldLeft;
        switch (kind) {
            case 0:
                ((CaptureViewListView) owner).binding.secondaryRecycler.invalidateItemDecorations();
                return;
            case 1:
                ((DrawingToolbar) owner).notifyBoundsChanged();
                return;
            case 2:
                if (widthChanged) {
                    GifDrawer drawer = (GifDrawer) owner;
                    drawer.needsLayout = true;
                    drawer.requestLayout();
                }
                return;
            case 3:
                ((ObjectPickerView) owner).applyButtonBackground();
                return;
            case 4:
                ((QuickSettings) owner).updateCoverScreenIcon();
                return;
            default:
                if (widthChanged) {
                    ((GifRuntimeLayout) owner).updateItemDecoration();
                }
                return;
        }
    }
}
