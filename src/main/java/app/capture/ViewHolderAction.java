/*
 * Applies one of five per-holder updates for AttachedViewHolderController, chosen by a fixed code.
 * Codes 0 to 3 set a holder's checked flag, highlight and share/delete visibility from the
 * controller's idle and started state. Any other code re-tests visibility to move a holder into or
 * out of sortedHolders.
 */
package app.capture;

import java.util.LinkedList;
import java.util.function.Consumer;

public final class ViewHolderAction implements Consumer {
    public final int action;
    public final AttachedViewHolderController controller;

    public ViewHolderAction(AttachedViewHolderController controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int action = this.action;
        AttachedViewHolderController attachedViewHolderController = this.controller;
        switch (action) {
            case 0:
                CaptureItemViewHolder captureItemViewHolder = (CaptureItemViewHolder) obj;
                attachedViewHolderController.getClass();
                // Code 0 runs on idle, so the checked flag follows isRecyclerIdle.
                captureItemViewHolder.viewState.checked = attachedViewHolderController.isRecyclerIdle();
                return;
            case 1:
                CaptureItemViewHolder captureItemViewHolder2 = (CaptureItemViewHolder) obj;
                attachedViewHolderController.getClass();
                captureItemViewHolder2.viewState.setHighlighted(false);
                // Code 1 runs on every non-idle scroll state, clearing highlight and checked;
                // share/delete visibility still follows started.
                captureItemViewHolder2.viewState.checked = false;
                captureItemViewHolder2.setShareDeleteVisible(attachedViewHolderController.started);
                return;
            case 2:
                CaptureItemViewHolder captureItemViewHolder3 = (CaptureItemViewHolder) obj;
                attachedViewHolderController.getClass();
                captureItemViewHolder3.viewState.checked = attachedViewHolderController.isRecyclerIdle();
                // Code 2 is used by start() after started is set, so share/delete becomes visible.
                captureItemViewHolder3.setShareDeleteVisible(attachedViewHolderController.started);
                return;
            case 3:
                CaptureItemViewHolder captureItemViewHolder4 = (CaptureItemViewHolder) obj;
                attachedViewHolderController.getClass();
                captureItemViewHolder4.viewState.setHighlighted(false);
                boolean isRecyclerIdle = attachedViewHolderController.isRecyclerIdle();
                captureItemViewHolder4.viewState.checked = isRecyclerIdle;
                // Code 3 is used by stop() after started is cleared, so isRecyclerIdle is false
                // and the holder ends unchecked with share/delete hidden.
                captureItemViewHolder4.setShareDeleteVisible(attachedViewHolderController.started);
                return;
            default:
                CaptureItemViewHolder captureItemViewHolder5 = (CaptureItemViewHolder) obj;
                if (attachedViewHolderController.isHolderVisible(captureItemViewHolder5)) {
                    // addHolder tests visibility again and ignores holders already sorted.
                    attachedViewHolderController.addHolder(captureItemViewHolder5);
                    return;
                }
                LinkedList linkedList = attachedViewHolderController.sortedHolders;
                // An invisible holder loses its highlight only if it was in sortedHolders;
                // otherwise nothing changes.
                if (linkedList.contains(captureItemViewHolder5)) {
                    linkedList.remove(captureItemViewHolder5);
                    captureItemViewHolder5.viewState.setHighlighted(false);
                    return;
                }
                return;
        }
    }
}
