package events;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.ardrawing.main.ui.widget.CaptureViewListBottomOverlayView;
import com.samsung.android.beltetra.main.ui.view.CaptureView;

/**
 * Visibility listener of the capture view's bottom overlay (kind 9): while the overlay shows, the
 * list keeps room under its last item so that item is not covered.
 */
public final class ColorSelectionCallback implements CaptureViewListBottomOverlayView.OnVisibilityChangeListener {
    public final int kind;
    public final CaptureView view;

    public ColorSelectionCallback(int kind, CaptureView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        RecyclerView list = view.binding.list.getVerticalRecyclerView();
        int bottom = visibility == View.VISIBLE ? view.binding.listBottomOverlay.getHeight() : 0;
        list.setClipToPadding(false);
        list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), bottom);
    }
}
