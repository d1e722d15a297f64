package app.ui.listeners;

import android.view.View;

import com.samsung.android.beltetra.main.ui.view.CaptureView;

/**
 * Deferred visibility change of the capture view, by kind: 0 hides the selection action bar after
 * selection mode ends, 1 shows the empty-list message if the list is still empty, 2 hides the
 * capture view once it has faded out, 3 shows it as its fade-in starts.
 */
public final class CaptureViewVisibilityRunnable implements Runnable {
    public final CaptureView view;
    public final int kind;

    public CaptureViewVisibilityRunnable(CaptureView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                view.binding.listActionBar.setVisibility(View.GONE);
                return;
            case 1:
                if (view.getCount() == 0 && !view.needToHide) {
                    view.binding.noItemLayout.setVisibility(View.VISIBLE);
                }
                return;
            case 2:
                view.binding.previewView.setVisibility(View.INVISIBLE);
                return;
            default:
                view.binding.previewView.setVisibility(View.VISIBLE);
                return;
        }
    }
}
