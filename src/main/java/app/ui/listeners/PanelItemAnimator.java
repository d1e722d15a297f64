/*
 * Animates RecyclerView item changes for a panel list by fading item views and sliding them by
 * translation. The animate* calls end earlier work for a holder, preset its view and record the
 * item in a pending list. runPendingAnimations then moves each pending group into a batch and
 * hands it to a runner. endAnimation and endAnimations snap views to zero translation and full
 * alpha, drop their entries and report completion to the base class. isRunning reads all eleven
 * lists, so an item counts as running until it leaves whichever list holds it.
 */
package app.ui.listeners;

import android.view.View;
import android.view.animation.PathInterpolator;

import app.beltetra.ArgConsumer;
import app.adapter.ViewHolderBase;
import app.beltetra.ui.RunnableTask;

import listeners.MoveInfo;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Batches item animations. Removals, moves, changes and additions wait in the pending lists until
 * runPendingAnimations() runs. Each started batch then stays in its *List list, and entries in the *Animations lists
 * until they end or are cancelled.
 */
public final class PanelItemAnimator extends SimpleItemAnimator {
    /**
     * Cubic Bezier easing with control points (0.22, 0.25) and (0, 1): movement is quick at first
     * and settles slowly at the end.
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f);
    /**
     * Each inner list is one batch started by runPendingAnimations(). An inner list is dropped from its outer list
     * once it becomes empty.
     */
    public final ArrayList<ArrayList<RecyclerView.ViewHolder>> mAdditionsList = new ArrayList<>();
    /**
     * Same batch rule as mAdditionsList; each MoveInfo holds the holder with its adjusted start
     * and its target position.
     */
    public final ArrayList<ArrayList<MoveInfo>> movesList = new ArrayList<>();
    /**
     * An ItemViewState leaves its change batch only once endChangeAnimation has nulled both its
     * old and new holder.
     */
    public final ArrayList<ArrayList<ItemViewState>> mChangesList = new ArrayList<>();
    /**
     * Holders whose view animation is in flight, one list per kind; endAnimations cancels each
     * listed view's animator through these lists.
     */
    public final ArrayList<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> mChangeAnimations = new ArrayList<>();
    /**
     * Work recorded by the animate* calls and not yet started; runPendingAnimations empties each
     * of these four lists.
     */
    public final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    public final ArrayList<MoveInfo> mPendingMoves = new ArrayList<>();
    public final ArrayList<ItemViewState> mPendingChanges = new ArrayList<>();

    /**
     * Ends everything queued or started for one holder. Its view is set to the end state
     * (translation 0, alpha 1) and dispatchAnimationFinished is called for each dropped entry.
     * Afterwards dispatchAnimationsFinished is called if
     * nothing is left. Lists are walked from the end so removing by index skips nothing.
     */
    @Override
    public final void endAnimation(RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        // The property animator is cancelled first so it cannot write translation or alpha after
        // the resets below.
        view.animate().cancel();
        int size = this.mPendingMoves.size();
        while (true) {
            size--;
            if (size < 0) {
                break;
            } else if (this.mPendingMoves.get(size).holder == viewHolder) {
                view.setTranslationY(0.0f);
                view.setTranslationX(0.0f);
                dispatchAnimationFinished(viewHolder);
                this.mPendingMoves.remove(size);
            }
        }
        endChangeAnimationsIn(viewHolder, this.mPendingChanges);
        // ArrayList.remove(Object) drops only the first match and reports whether it found one, so
        // the finish is dispatched at most once here.
        if (this.mPendingRemovals.remove(viewHolder)) {
            view.setAlpha(1.0f);
            dispatchAnimationFinished(viewHolder);
        }
        if (this.mPendingAdditions.remove(viewHolder)) {
            viewHolder.itemView.setAlpha(1.0f);
            dispatchAnimationFinished(viewHolder);
        }
        for (int size2 = this.mChangesList.size() - 1; size2 >= 0; size2--) {
            List list2 = this.mChangesList.get(size2);
            endChangeAnimationsIn(viewHolder, list2);
            if (list2.isEmpty()) {
                this.mChangesList.remove(size2);
            }
        }
        // Unlike pending moves, each started move batch is searched only up to its first match for
        // this holder.
        for (int size3 = this.movesList.size() - 1; size3 >= 0; size3--) {
            List<MoveInfo> list3 = this.movesList.get(size3);
            int size4 = list3.size();
            while (true) {
                size4--;
                if (size4 < 0) {
                    break;
                }
                if (list3.get(size4).holder == viewHolder) {
                    view.setTranslationY(0.0f);
                    view.setTranslationX(0.0f);
                    dispatchAnimationFinished(viewHolder);
                    list3.remove(size4);
                    // An emptied batch is removed so isRunning() stops reporting work for it.
                    if (list3.isEmpty()) {
                        this.movesList.remove(size3);
                    }
                    break;
                }
            }
        }
        // An addition that ended early gets alpha 1, since animateAdd left the view fully
        // transparent.
        for (int size5 = this.mAdditionsList.size() - 1; size5 >= 0; size5--) {
            List list4 = this.mAdditionsList.get(size5);
            if (list4.remove(viewHolder)) {
                viewHolder.itemView.setAlpha(1.0f);
                dispatchAnimationFinished(viewHolder);
                if (list4.isEmpty()) {
                    this.mAdditionsList.remove(size5);
                }
            }
        }
        // Running-list entries are dropped here without a dispatch of their own.
        this.removeAnimations.remove(viewHolder);
        this.mAddAnimations.remove(viewHolder);
        this.mChangeAnimations.remove(viewHolder);
        this.moveAnimations.remove(viewHolder);
        // Reports the whole animator as finished if this holder was the last tracked work.
        dispatchIfFinished();
    }

    /**
     * Ends all animations at once. Pending items are finished first, and the method returns early
     * if that left nothing. Otherwise every started batch is finished, then running animations are
     * cancelled and dispatchAnimationsFinished is called.
     */
    @Override
    public final void endAnimations() {
        int size = this.mPendingMoves.size();
        while (true) {
            size--;
            if (size < 0) {
                break;
            }
            MoveInfo captureEventTask = this.mPendingMoves.get(size);
            View view = captureEventTask.holder.itemView;
            view.setTranslationY(0.0f);
            view.setTranslationX(0.0f);
            dispatchAnimationFinished(captureEventTask.holder);
            this.mPendingMoves.remove(size);
        }
        // Pending removals are finished without touching alpha, as animateRemove does not change
        // it before the removal starts.
        int size2 = this.mPendingRemovals.size();
        while (true) {
            size2--;
            if (size2 < 0) {
                break;
            }
            dispatchAnimationFinished(this.mPendingRemovals.get(size2));
            this.mPendingRemovals.remove(size2);
        }
        int size3 = this.mPendingAdditions.size();
        while (true) {
            size3--;
            if (size3 < 0) {
                break;
            }
            RecyclerView.ViewHolder holder = this.mPendingAdditions.get(size3);
            holder.itemView.setAlpha(1.0f);
            dispatchAnimationFinished(holder);
            this.mPendingAdditions.remove(size3);
        }
        // Each pending change ends both its holders, restoring alpha 1 and zero translation; the
        // list is then cleared in one step rather than item by item.
        int size4 = this.mPendingChanges.size();
        while (true) {
            size4--;
            if (size4 < 0) {
                break;
            }
            ItemViewState itemViewState = this.mPendingChanges.get(size4);
            RecyclerView.ViewHolder oldHolder = itemViewState.oldHolder;
            if (oldHolder != null) {
                endChangeAnimation(itemViewState, oldHolder);
            }
            RecyclerView.ViewHolder newHolder = itemViewState.newHolder;
            if (newHolder != null) {
                endChangeAnimation(itemViewState, newHolder);
            }
        }
        this.mPendingChanges.clear();
        if (!isRunning()) {
            return;
        }
        int size5 = this.movesList.size();
        while (true) {
            size5--;
            if (size5 < 0) {
                break;
            }
            ArrayList<MoveInfo> arrayList = this.movesList.get(size5);
            int size6 = arrayList.size();
            while (true) {
                size6--;
                if (size6 < 0) {
                    break;
                }
                MoveInfo captureEventTask2 = arrayList.get(size6);
                View view2 = captureEventTask2.holder.itemView;
                view2.setTranslationY(0.0f);
                view2.setTranslationX(0.0f);
                dispatchAnimationFinished(captureEventTask2.holder);
                arrayList.remove(size6);
                // remove(Object) drops the emptied batch by reference, not by index.
                if (arrayList.isEmpty()) {
                    this.movesList.remove(arrayList);
                }
            }
        }
        int size7 = this.mAdditionsList.size();
        while (true) {
            size7--;
            if (size7 < 0) {
                break;
            }
            ArrayList<RecyclerView.ViewHolder> arrayList2 = this.mAdditionsList.get(size7);
            int size8 = arrayList2.size();
            while (true) {
                size8--;
                if (size8 < 0) {
                    break;
                }
                RecyclerView.ViewHolder addedHolder = arrayList2.get(size8);
                addedHolder.itemView.setAlpha(1.0f);
                dispatchAnimationFinished(addedHolder);
                arrayList2.remove(size8);
                if (arrayList2.isEmpty()) {
                    this.mAdditionsList.remove(arrayList2);
                }
            }
        }
        int size9 = this.mChangesList.size();
        while (true) {
            size9--;
            if (size9 >= 0) {
                ArrayList<ItemViewState> arrayList3 = this.mChangesList.get(size9);
                int size10 = arrayList3.size();
                while (true) {
                    size10--;
                    if (size10 < 0) {
                        break;
                    }
                    ItemViewState itemViewState2 = arrayList3.get(size10);
                    RecyclerView.ViewHolder changedOldHolder = itemViewState2.oldHolder;
                    if (changedOldHolder != null) {
                        endChangeAnimation(itemViewState2, changedOldHolder);
                    }
                    RecyclerView.ViewHolder changedNewHolder = itemViewState2.newHolder;
                    if (changedNewHolder != null) {
                        endChangeAnimation(itemViewState2, changedNewHolder);
                    }
                    if (arrayList3.isEmpty()) {
                        this.mChangesList.remove(arrayList3);
                    }
                }
            } else {
                // Reached once the outer index drops below zero after all change batches; only
                // then are in-flight view animators cancelled and completion reported.
                cancelAllAnimations(this.removeAnimations);
                cancelAllAnimations(this.moveAnimations);
                cancelAllAnimations(this.mAddAnimations);
                cancelAllAnimations(this.mChangeAnimations);
                dispatchAnimationsFinished();
                return;
            }
        }
    }

    /**
     * True while anything is pending, in a started batch or still tracked as running.
     * dispatchIfFinished calls dispatchAnimationsFinished only when this is false.
     */
    @Override
    public final boolean isRunning() {
        return !this.mPendingAdditions.isEmpty() || !this.mAddAnimations.isEmpty() || !this.mAdditionsList.isEmpty() || !this.mPendingChanges.isEmpty() || !this.mChangeAnimations.isEmpty() || !this.mChangesList.isEmpty() || !this.mPendingMoves.isEmpty() || !this.moveAnimations.isEmpty() || !this.movesList.isEmpty() || !this.mPendingRemovals.isEmpty() || !this.removeAnimations.isEmpty();
    }

    /**
     * Starts recorded work in one pass. Removals start at once through an ArgConsumer per holder.
     * Moves, changes and additions are each copied into a new batch, added to their *List and
     * cleared from pending. Each batch is run at once, or posted 50 ms later when removals exist.
     * Example: one removal and two moves give a two-item move batch whose runner is posted on the
     * first mover's view.
     */
    @Override
    public final void runPendingAnimations() {
        boolean hasRemovals = !this.mPendingRemovals.isEmpty();
        boolean hasMoves = !this.mPendingMoves.isEmpty();
        boolean hasChanges = !this.mPendingChanges.isEmpty();
        boolean hasAdditions = !this.mPendingAdditions.isEmpty();
        // With nothing pending the call does nothing, not even dispatchAnimationsFinished.
        if (hasRemovals || hasMoves || hasAdditions || hasChanges) {
            this.mPendingRemovals.forEach(new ArgConsumer(7, this));
            this.mPendingRemovals.clear();
            // moves, changes and additions start after a short delay when removals are running
            if (hasMoves) {
                // The runner gets the same list instance that movesList stores, so entries
                // endAnimation removes from the batch are also gone for the runner.
                ArrayList<MoveInfo> arrayList = new ArrayList<>(this.mPendingMoves);
                this.movesList.add(arrayList);
                this.mPendingMoves.clear();
                RunnableTask movesTask = new RunnableTask(this, 17, arrayList);
                if (hasRemovals) {
                    // Index 0 is present because hasMoves was true.
                    arrayList.get(0).holder.itemView.postOnAnimationDelayed(movesTask, 50L);
                } else {
                    movesTask.run();
                }
            }
            if (hasChanges) {
                ArrayList<ItemViewState> arrayList2 = new ArrayList<>(this.mPendingChanges);
                this.mChangesList.add(arrayList2);
                this.mPendingChanges.clear();
                // Mode 0 of PendingAnimationRunner runs the change batch; mode 1 below runs
                // additions.
                PendingAnimationRunner changesRunner = new PendingAnimationRunner(this, arrayList2, 0);
                if (hasRemovals) {
                    // The first change's old holder view is used as the posting target.
                    arrayList2.get(0).oldHolder.itemView.postOnAnimationDelayed(changesRunner, 50L);
                } else {
                    changesRunner.run();
                }
            }
            if (hasAdditions) {
                ArrayList<RecyclerView.ViewHolder> arrayList3 = new ArrayList<>(this.mPendingAdditions);
                this.mAdditionsList.add(arrayList3);
                this.mPendingAdditions.clear();
                PendingAnimationRunner additionsRunner = new PendingAnimationRunner(this, arrayList3, 1);
                if (hasRemovals) {
                    arrayList3.get(0).itemView.postOnAnimationDelayed(additionsRunner, 50L);
                } else {
                    additionsRunner.run();
                }
            }
        }
    }

    /**
     * Returning true lets RecyclerView keep one holder for a change, which animateChange then
     * treats as a move.
     */
    @Override
    public final boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List list) {
        return true;
    }

    /**
     * endAnimation runs before the alpha is set to 0 because it may put it back to 1. Added views then start
     * fully transparent.
     */
    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        endAnimation(viewHolder);
        viewHolder.itemView.setAlpha(0.0f);
        this.mPendingAdditions.add(viewHolder);
        return true;
    }

    /**
     * The same holder on both sides is handled as a move. Otherwise the old view keeps its current
     * translation and alpha across endAnimation. The new view is offset back to the old view's spot and
     * hidden. Example: from (0,0) to (100,40) with old translationX 10 gives the new view
     * translation (-90, -40).
     */
    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        View view = oldHolder.itemView;
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        float alpha = view.getAlpha();
        endAnimation(oldHolder);
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        view.setAlpha(alpha);
        endAnimation(newHolder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        View view2 = newHolder.itemView;
        // The int cast drops any fraction: deltaX 100 and translationX 10.6 give 89.4, cut to 89,
        // so the new view starts at -89.
        view2.setTranslationX(-((int) (deltaX - translationX)));
        view2.setTranslationY(-((int) (deltaY - translationY)));
        view2.setAlpha(0.0f);
        this.mPendingChanges.add(new ItemViewState(oldHolder, newHolder, fromX, fromY, toX, toY));
        return true;
    }

    /**
     * The start position includes the current translation, so an interrupted move continues from
     * where the view is. Example: fromX 100, translationX -20, toX 120 gives start 80, deltaX 40,
     * and the view is shifted by -40 so it looks unmoved. With no distance left, dispatchAnimationFinished is called and
     * false is returned.
     */
    @Override
    public final boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        int translationX = (int) (fromX + holder.itemView.getTranslationX());
        int translationY = (int) (fromY + holder.itemView.getTranslationY());
        endAnimation(holder);
        int deltaX = toX - translationX;
        int deltaY = toY - translationY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchAnimationFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            // An axis with no distance keeps whatever translation endAnimation left.
            holder.itemView.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            holder.itemView.setTranslationY(-deltaY);
        }
        // The cast requires holders of ViewHolderBase; any other holder type throws
        // ClassCastException. The stored start is the adjusted position, not the raw fromX and
        // fromY.
        this.mPendingMoves.add(new MoveInfo((ViewHolderBase) holder, translationX, translationY, toX, toY));
        return true;
    }

    /**
     * Removals need no preset beyond ending earlier work; the view stays as endAnimation leaves it
     * until runPendingAnimations starts it.
     */
    @Override
    public final boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
        endAnimation(viewHolder);
        this.mPendingRemovals.add(viewHolder);
        return true;
    }

    /**
     * Cancels each holder's view animator from last to first; holders are not removed from the
     * list here.
     */
    public final void cancelAllAnimations(ArrayList arrayList) {
        int size = arrayList.size();
        while (true) {
            size--;
            if (size >= 0) {
                ((RecyclerView.ViewHolder) arrayList.get(size)).itemView.animate().cancel();
            } else {
                return;
            }
        }
    }

    /**
     * Tells the base class that all animations are done, but only when isRunning finds every list
     * empty.
     */
    public final void dispatchIfFinished() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Ends one side of a change. newHolder is matched first, then oldHolder; the matched side is
     * nulled, its view reset to alpha 1 and zero translation, and its finish dispatched. A holder
     * on neither side returns false and changes nothing.
     */
    public final boolean endChangeAnimation(ItemViewState itemViewState, RecyclerView.ViewHolder holder) {
        if (itemViewState.newHolder == holder) {
            itemViewState.newHolder = null;
        } else if (itemViewState.oldHolder != holder) {
            return false;
        } else {
            itemViewState.oldHolder = null;
        }
        holder.itemView.setAlpha(1.0f);
        holder.itemView.setTranslationX(0.0f);
        holder.itemView.setTranslationY(0.0f);
        dispatchAnimationFinished(holder);
        return true;
    }

    /**
     * Walks backwards so removing the current entry does not skip the next one. An entry is
     * dropped only once both sides are null, for example after its old and then its new holder
     * were ended in two calls.
     */
    public final void endChangeAnimationsIn(RecyclerView.ViewHolder viewHolder, List list) {
        for (int size = list.size() - 1; size >= 0; size--) {
            ItemViewState itemViewState = (ItemViewState) list.get(size);
            if (endChangeAnimation(itemViewState, viewHolder)) {
                if (itemViewState.oldHolder == null && itemViewState.newHolder == null) {
                    list.remove(itemViewState);
                }
            }
        }
    }
}
