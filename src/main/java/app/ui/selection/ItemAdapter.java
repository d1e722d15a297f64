/*
 * Binds a list of items to holders of two kinds and tracks a single selected position. Kind 0
 * holders show a StampType thumbnail with a selection marker. Other kinds bind an ImageViewModel
 * and slide its container to a selected or deselected offset, animating only when the bind carries
 * payloads. The holder's selectedItem field is shared: it stores the bound StampType for kind 0
 * and the running animator otherwise, and onViewRecycled clears or cancels it to match.
 */
package app.ui.selection;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import app.adapter.AdapterBase;
import app.adapter.ViewHolderBase;

import app.capture.PenItemViewHolder;
import app.capture.PenTypeAdapter;

import app.databinding.BindableItemImpl;
import app.databinding.ImageSelectBinding;

import viewmodel.ImageViewModel;

import app.ui.list.ListItemHelper;

import java.util.ArrayList;
import java.util.List;

import stamp.StampType;

public abstract class ItemAdapter extends AdapterBase {
    /**
     * Backing list; getItemCount and onBindViewHolder index into it, so a bound position must be
     * within its size.
     */
    public final ArrayList items = new ArrayList();
    /**
     * -1 means no item is selected; only the item whose position equals this value is bound as
     * selected.
     */
    public int selectedPosition = -1;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onViewAttached(int i, ViewHolderBase viewHolderBase) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolderBase;
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase viewHolderBase, int i, List list) {
        Object obj = this.items.get(i);
        boolean selected = this.selectedPosition == i;
        PenItemViewHolder penItemViewHolder = (PenItemViewHolder) viewHolderBase;
        // The holder's kind, not the item, picks the binding path, so the item at this position
        // must match the cast for that kind.
        switch (penItemViewHolder.kind) {
            case 0: {
                StampType stampType = (StampType) obj;
                penItemViewHolder.selectedItem = stampType;
                ImageSelectBinding binding = (ImageSelectBinding) penItemViewHolder.binding;
                binding.imageView.setImageResource(stampType.thumbnailResId);
                binding.selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
                View root = binding.getRoot();
                root.setSelected(selected);
                root.setContentDescription(root.getContext().getString(stampType.nameResId));
                break;
            }
            default: {
                ImageViewModel item = (ImageViewModel) obj;
                BindableItemImpl binding = (BindableItemImpl) penItemViewHolder.binding;
                binding.viewModel = item;
                // The dirty flag is set under the binding's lock before G is called.
                synchronized (binding) {
                    binding.dirtyFlags |= 1L;
                }
                synchronized (binding) {
                }
                binding.G();
                float translationY;
                String stateDescription;
                PenTypeAdapter adapter = (PenTypeAdapter) penItemViewHolder.adapter;
                // With selectedPosition 2, only position 2 takes the selected offset and
                // description; every other position takes the deselected pair.
                if (selected) {
                    translationY = adapter.selectedOffset;
                    stateDescription = adapter.selectedDescription;
                } else {
                    translationY = adapter.deselectedOffset;
                    stateDescription = adapter.notSelectedDescription;
                }
                // The earlier animation is cancelled first so that two animators never drive the
                // same container.
                Animator running = (Animator) penItemViewHolder.selectedItem;
                if (running != null) {
                    running.cancel();
                }
                // Animate only for partial updates that carry payloads
                if (list.isEmpty()) {
                    binding.container.setTranslationY(translationY);
                } else {
                    ValueAnimator animator = ValueAnimator.ofFloat(binding.container.getTranslationY(), translationY);
                    // Runs from the current translation to the target over 200 ms. It is stored in
                    // selectedItem so that the next bind or a recycle can cancel it.
                    animator.setDuration(200L);
                    animator.addUpdateListener(new ListItemHelper(1, penItemViewHolder));
                    animator.start();
                    penItemViewHolder.selectedItem = animator;
                }
                View container = binding.container;
                container.setContentDescription(container.getContext().getString(item.descriptionRes));
                // The tooltip copies the content description just set, and the state description
                // reads as selected or not selected.
                container.setTooltipText(container.getContentDescription());
                container.setStateDescription(stateDescription);
                break;
            }
        }
    }

    @Override
    public final void onViewRecycled(ViewHolderBase viewHolderBase) {
        PenItemViewHolder penItemViewHolder = (PenItemViewHolder) viewHolderBase;
        // Kind 0 drops its StampType reference; other kinds cancel any running animator but keep
        // the reference.
        switch (penItemViewHolder.kind) {
            case 0:
                penItemViewHolder.selectedItem = null;
                return;
            default:
                Animator animator = (Animator) penItemViewHolder.selectedItem;
                if (animator != null) {
                    animator.cancel();
                    return;
                }
                return;
        }
    }
}
