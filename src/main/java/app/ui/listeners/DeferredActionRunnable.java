package app.ui.listeners;

import android.view.View;

import com.samsung.android.ardrawing.main.ui.view.TextEditor;
import com.samsung.android.beltetra.main.ui.view.CaptureViewListView;
import com.samsung.android.beltetra.main.ui.view.Notifier;
import com.samsung.android.beltetra.main.ui.widget.TextEditorEditText;

/**
 * Work posted to run after the current pass, by kind: 0 gives the capture list its item animator
 * back after a refresh, 2 moves the notifier's tips to the last offset, 5 hides the text editor,
 * 7 fits the edited text to the field's new size.
 */
public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final View owner;

    public DeferredActionRunnable(int kind, View owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((CaptureViewListView) owner).binding.secondaryRecycler.setItemAnimator(new PanelItemAnimator());
                return;
            case 2: {
                Notifier notifier = (Notifier) owner;
                notifier.binding.tips.setTranslationY(notifier.pendingOffset);
                return;
            }
            case 5:
                ((TextEditor) owner).hideEditText();
                return;
            default:
                ((TextEditorEditText) owner).fitText();
                return;
        }
    }
}
