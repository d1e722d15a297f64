package snap;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.beltetra.main.ui.view.CaptureViewListView;

/**
 * Scroll listener of the capture list view (kind 1): keeps the list's current scroll state.
 */
public final class ScrollStateListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final CaptureViewListView listView;

    public ScrollStateListener(int kind, CaptureViewListView listView) {
        this.kind = kind;
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        listView.scrollState = newState;
    }
}
