package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.samsung.android.beltetra.main.ui.view.CaptureView;

/**
 * Shown delete dialog of the capture view: the delete button is drawn in the warning color, since
 * a plain delete cannot be undone.
 */
public final class CaptureViewDialogShowListener implements DialogInterface.OnShowListener {
    public final CaptureView view;

    public CaptureViewDialogShowListener(CaptureView view) {
        this.view = view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button delete = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        if (delete != null) {
            delete.setTextColor(view.getContext().getColor(android.R.color.holo_red_dark));
        }
    }
}
