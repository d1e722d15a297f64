package app.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.beltetra.main.ui.view.CaptureView;

/**
 * Scrolling of the capture list: the item count over the list shows only while the list is at
 * its top.
 */
public final class CaptureViewScrollListener extends RecyclerView.OnScrollListener {
    public final CaptureView view;

    public CaptureViewScrollListener(CaptureView view) {
        this.view = view;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        view.binding.itemCount.setAlpha(recyclerView.canScrollVertically(-1) ? 0.0f : 1.0f);
    }
}
