/*
 * Reacts to a tap on a selection control of the capture view, with kind choosing the branch; every
 * branch works through the view's presenter, whose selectedItems list feeds sharing and deleting.
 * Checking all keeps the adapter's checkedStates and the presenter's selection in step. Share and
 * delete do nothing while nothing is selected.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.camera.util.CaptureViewUtil;
import app.capture.CaptureViewListAdapter;
import app.gif.CaptureViewItem;
import app.presenter.CaptureViewPresenter;

import com.samsung.android.beltetra.main.ui.view.CaptureView;

import java.util.ArrayList;

/**
 * Clicks of the capture view's selection controls, by kind: 0 the all-items checkbox checks or
 * unchecks every item, 1 shares the selected items, 2 asks to delete them, 3 leaves selection mode.
 */
public final class CaptureViewClickHandler implements View.OnClickListener {
    public final CaptureView view;
    public final int kind;

    public CaptureViewClickHandler(CaptureView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(View clicked) {
        // The view's presenter is cast on every click, so it must be a CaptureViewPresenter by the
        // time any control is tapped.
        CaptureViewPresenter presenter = (CaptureViewPresenter) view.presenter;
        switch (kind) {
            case 0: {
                // Every item gets the checkbox's current state, so the adapter's checked states
                // and the presenter's selection both match it.
                boolean checked = view.binding.allCheckbox.isChecked();
                CaptureViewListAdapter adapter = view.binding.list.adapter;
                for (int i = 0; i < adapter.items.size(); i++) {
                    adapter.checkedStates.put(i, checked);
                    presenter.setItemSelected((CaptureViewItem) adapter.items.get(i), checked);
                }
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), null);
                return;
            }
            case 1: {
                ArrayList<CaptureViewItem> selected = presenter.selectedItems;
                if (selected.isEmpty()) {
                    return;
                }
                Intent intent;
                // One item goes out as ACTION_SEND with a single stream. Two or more go out as
                // ACTION_SEND_MULTIPLE with a URI list, so three selected items give a list of
                // three URIs.
                if (selected.size() == 1) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, selected.get(0).uri);
                } else {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (CaptureViewItem item : selected) {
                        uris.add(item.uri);
                    }
                    intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                intent.setType("*/*");
                // Read permission lets the chosen app open the content URIs. NEW_TASK allows
                // starting from a context that is not an activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(Intent.createChooser(intent, null));
                return;
            }
            case 2: {
                if (presenter.selectedItems.isEmpty()) {
                    return;
                }
                // The pending requests are cleared and refilled with the current selection before
                // the dialog shows. The dialog's second argument tells whether trash is enabled.
                presenter.pendingRequests.items.clear();
                presenter.pendingRequests.setItems(presenter.selectedItems);
                view.showDeleteDialog(null, CaptureViewUtil.isTrashEnabled(view.getContext()));
                return;
            }
            default:
                // Any kind other than 0 to 2 ends selection mode.
                presenter.setSelectionMode(false);
                return;
        }
    }
}
