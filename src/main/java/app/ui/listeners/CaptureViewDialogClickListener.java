package app.ui.listeners;

import android.content.DialogInterface;

/**
 * Cancel button of the capture delete dialog: closes the dialog and deletes nothing.
 */
public final class CaptureViewDialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
