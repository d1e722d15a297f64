/*
 * Mirrors a list checkbox's state into the adapter: it stores the checked value by position in
 * checkedStates, then reports the item at that same position to the selection tracker. The
 * position is fixed when the listener is built, so it must still index the same entry in items
 * when the change fires.
 */
package app.capture;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.gif.CaptureViewItem;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox checkBox;
    public final CaptureViewListAdapter owner;
    public final int position;

    public CheckedChangeListener(CaptureViewListAdapter captureViewListAdapter, int position, CheckBox checkBox) {
        this.owner = captureViewListAdapter;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CaptureViewListAdapter captureViewListAdapter = this.owner;
        captureViewListAdapter.checkedStates.put(this.position, this.checkBox.isChecked());
        CaptureViewItem captureViewItem = (CaptureViewItem) captureViewListAdapter.items.get(this.position);
        captureViewListAdapter.tracker.setItemSelected(captureViewItem, isChecked);
    }
}
