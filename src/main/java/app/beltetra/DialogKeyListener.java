/*
 * Handles key events on a CameraDialogFragment according to the ordinal of its DialogType. For one
 * group of types a back, menu or search key-down finishes the host, or kills the process while the
 * host is in lock task mode, and then dismisses. Ordinals 12 and 13 dismiss and finish on any key.
 * The return value tells the dialog whether the key was consumed.
 */
package app.beltetra;

import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;

import com.samsung.android.beltetra.main.BelteTraActivity;

import app.ar.drawing.DialogType;
import app.util.ViewAlphaUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final CameraDialogFragment dialog;

    public DialogKeyListener(CameraDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        DialogType[] dialogTypes = DialogType.values();
        CameraDialogFragment dialog = this.dialog;
        DialogType dialogType = dialogTypes[dialog.getArguments().getInt("id")];
        switch (dialogType.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16: {
                // Back, menu and search keys close the dialog together with its activity.
                if (event.getAction() == 0 && (keyCode == 4 || keyCode == 82 || keyCode == 84)) {
                    if (dialogType == DialogType.DOWNLOAD_AR_CORE_DLG) {
                        ViewAlphaUtils.logEvent("0904", "3");
                    }

                    // The host must be a BelteTraActivity here, or the cast throws.
                    if (((BelteTraActivity) dialog.getActivity()).isInLockTaskMode()) {
                        Process.killProcess(Process.myPid());
                    } else {
                        dialog.getActivity().finish();
                    }
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
            case 12:
            // Any key event, down or up, closes these dialogs.
            case 13: {
                CopyOnWriteArrayList listeners = CameraDialogFragment.listeners;
                dialog.dismiss();
                dialog.getActivity().finish();
                return true;
            }
        }
        return false;
    }
}
