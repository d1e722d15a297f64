package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import app.capture.CaptureViewListAdapter;

import com.samsung.android.beltetra.R;

/**
 * Accessibility of a list item, by kind. Kind 1: a capture list item reads as checkable, with its
 * checkbox state, while the list is in selection (checkbox) mode.
 */
public final class ItemAccessibilityDelegate extends View.AccessibilityDelegate {
    public final int kind;
    public final Object owner;

    public ItemAccessibilityDelegate(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        CaptureViewListAdapter adapter = (CaptureViewListAdapter) owner;
        if (adapter.checkboxMode) {
            CheckBox checkBox = host.findViewById(R.id.item_checkbox);
            info.setCheckable(true);
            info.setChecked(checkBox != null && checkBox.isChecked());
        }
    }
}
