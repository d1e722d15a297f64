package app.ui.listeners;

import android.view.View;

/**
 * Deferred step of a RecyclerScrollListener (kind 1): once the hidden list has its new bounds, it
 * is scrolled to the pending position and shown again.
 */
public final class EndListenerConsumer implements Runnable {
    public final int kind;
    public final RecyclerScrollListener listener;

    public EndListenerConsumer(int kind, RecyclerScrollListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.pendingPosition != -1) {
            listener.recyclerView.scrollToPosition(listener.pendingPosition);
            listener.pendingPosition = -1;
        }
        listener.recyclerView.setVisibility(View.VISIBLE);
        listener.layoutHiding = false;
        listener.refreshItems();
    }
}
