/*
 * Tracks which list holders sit inside the RecyclerView's bounds and highlights video holders as
 * scrolling stops. As a scroll listener it re-tests pendingHolders on every scroll event and keeps
 * the visible ones in sortedHolders, ordered by compareTimestamp. Once a drag comes to rest, it
 * updates the first sorted holder. start() and stop() flip the started flag and push checked and
 * share/delete state to every attached holder through ViewHolderAction codes. The holder lists,
 * checkedIds and the scrolling and settled flags are shared state, written by the listener
 * callbacks and read by updateHolderState.
 */
package app.capture;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.beltetra.ActionConsumer;
import app.beltetra.MappingFunction;
import app.core.FilterPredicate;
import app.gif.CaptureViewItem;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Optional;

public final class AttachedViewHolderController extends RecyclerView.OnScrollListener {
    /**
     * Every holder in this list is refreshed on each scroll-state change and on start() and
     * stop().
     */
    public final ArrayList attachedHolders = new ArrayList();
    /**
     * These are candidates whose visibility is re-tested through action 4 on every onScrolled call
     * and when a drag settles.
     */
    public final ArrayList pendingHolders = new ArrayList();
    /**
     * Holds only holders that passed isHolderVisible, without duplicates, in ascending
     * compareTimestamp order, so the first element is the one updated after a drag.
     */
    public final LinkedList sortedHolders = new LinkedList();
    /**
     * Holds the dateTaken values of holders already added; updateHolderState uses it to highlight
     * an item on its first add only, unless a scroll has just settled.
     */
    public final HashSet checkedIds = new HashSet();
    public final CaptureListener owner;
    public RecyclerView recyclerView;
    public boolean started = false;
    public boolean pausedByUser = false;
    /**
     * This flag is set only by a drag (state 1) and cleared on idle, so the idle-time re-check
     * runs only after a user drag.
     */
    public boolean scrolling = false;
    /**
     * This flag is true between a settle and the next onScrolled call; while it is set,
     * updateHolderState highlights video items even when their ids were already seen.
     */
    public boolean settledAfterScroll = false;

    public AttachedViewHolderController(CaptureListener captureViewer) {
        this.owner = captureViewer;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        Log.i("AttachedViewHolderController", "onScrollStateChanged, scrollState : " + scrollState);
        ArrayList arrayList = this.attachedHolders;
        // State 0 is RecyclerView's idle state.
        if (scrollState == 0) {
            // The pending holders are re-tested and the first sorted holder is updated only when
            // the controller is started and a drag led to this idle state.
            if (this.started && this.scrolling) {
                this.pendingHolders.forEach(new ViewHolderAction(this, 4));
                this.settledAfterScroll = true;
                LinkedList linkedList = this.sortedHolders;
                // The first holder is updated only if the list is non-empty and no element's
                // mapped value passes the predicate.
                if (!linkedList.isEmpty() && linkedList.stream().map(new MappingFunction(6)).noneMatch(new FilterPredicate(8))) {
                    updateHolderState((CaptureItemViewHolder) linkedList.getFirst());
                }
            }
            // Action 0 sets each attached holder's checked flag from isRecyclerIdle, which is now
            // true if the controller is started.
            arrayList.forEach(new ViewHolderAction(this, 0));
            this.scrolling = false;
        } else {
            if (scrollState == 1) {
                this.scrolling = true;
            }
            // Any non-idle state, including settling (2), clears each holder's highlight and
            // checked flag through action 1.
            arrayList.forEach(new ViewHolderAction(this, 1));
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Any movement cancels the settled state, so a highlight made while scrolling applies only
        // to ids not yet seen.
        this.settledAfterScroll = false;
        this.pendingHolders.forEach(new ViewHolderAction(this, 4));
    }

    public final void addHolder(CaptureItemViewHolder captureItemViewHolder) {
        // Holders that are not visible are ignored, so sortedHolders never gains an off-screen
        // holder here.
        if (isHolderVisible(captureItemViewHolder)) {
            LinkedList linkedList = this.sortedHolders;
            if (linkedList.contains(captureItemViewHolder)) {
                return;
            }
            if (linkedList.isEmpty()) {
                linkedList.add(captureItemViewHolder);
            } else if (((CaptureItemViewHolder) linkedList.getLast()).compareTimestamp(captureItemViewHolder) > 0) {
                int index = 0;
                while (true) {
                    if (index >= linkedList.size()) {
                        break;
                    } else if (captureItemViewHolder.compareTimestamp((CaptureItemViewHolder) linkedList.get(index)) < 0) {
                        linkedList.add(index, captureItemViewHolder);
                        break;
                    } else {
                        index++;
                    }
                }
            } else {
                linkedList.addLast(captureItemViewHolder);
            }
            // The highlight check runs only while started, but the id is recorded either way.
            if (this.started) {
                updateHolderState(captureItemViewHolder);
            }
            // The id is recorded after updateHolderState, so on the first add of a dateTaken the
            // id still counts as unseen and can be highlighted.
            this.checkedIds.add(captureItemViewHolder.item.dateTaken);
        }
    }

    public final boolean isHolderVisible(CaptureItemViewHolder captureItemViewHolder) {
        // A null recyclerView makes the Optional fall back to FALSE, which selects the second
        // branch.
        boolean vertical = ((Boolean) Optional.ofNullable(this.recyclerView).map(new MappingFunction(3)).map(new MappingFunction(4)).orElse(Boolean.FALSE)).booleanValue();
        boolean visible = true;
        View view = captureItemViewHolder.itemView;
        if (vertical) {
            int top = this.recyclerView.getTop();
            int bottom = this.recyclerView.getBottom();
            // The view's center is compared with the list bounds. For example, a view from y 100
            // to 300 has centerY 300 - 100 = 200 and is visible when the list spans a top of 0 and
            // a bottom of 400.
            int centerY = view.getBottom() - (view.getHeight() / 2);
            // A zero-sized view counts as invisible in this branch only; the horizontal branch
            // checks only the center.
            if (view.getWidth() == 0 || view.getHeight() == 0 || top > centerY || centerY > bottom) {
                visible = false;
            }
            return visible;
        }
        int left = this.recyclerView.getLeft();
        int right = this.recyclerView.getRight();
        int centerX = view.getRight() - (view.getWidth() / 2);
        if (left > centerX || centerX > right) {
            visible = false;
        }
        return visible;
    }

    public final boolean isRecyclerIdle() {
        RecyclerView recyclerView;
        // This returns true only when started, a RecyclerView is attached and its scroll state is
        // idle (0).
        return this.started && (recyclerView = this.recyclerView) != null && recyclerView.getScrollState() == 0;
    }

    public final void start() {
        Log.i("AttachedViewHolderController", "start, isStarted : " + this.started);
        // A repeated start() is a no-op, so holders are not refreshed twice.
        if (this.started) {
            return;
        }
        this.started = true;
        // Action 2 runs after started is set to true, so each holder shows share/delete and takes
        // its checked flag from the current idle state.
        this.attachedHolders.forEach(new ViewHolderAction(this, 2));
    }

    public final void updateHolderState(CaptureItemViewHolder captureItemViewHolder) {
        // Every pending holder's mapped value is passed to the consumer before the target holder
        // is considered.
        this.pendingHolders.stream().map(new MappingFunction(5)).forEach(new ActionConsumer(11));
        CaptureViewItem captureViewItem = captureItemViewHolder.item;
        // Only fileType 2 items are highlighted, and this method never clears a highlight.
        if (captureViewItem.fileType == 2 && (!this.checkedIds.contains(captureViewItem.dateTaken) || this.settledAfterScroll)) {
            captureItemViewHolder.viewState.setHighlighted(true);
        }
    }

    public final void stop() {
        Log.i("AttachedViewHolderController", "stop, isStarted : " + this.started);
        if (this.started) {
            this.started = false;
            // Action 3 runs after started is set to false, so isRecyclerIdle returns false: each
            // holder ends unchecked, unhighlighted and with share/delete hidden.
            this.attachedHolders.forEach(new ViewHolderAction(this, 3));
        }
    }
}
