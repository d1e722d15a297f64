/*
 * Click handler that opens the GPS EULA dialog on the bound CameraDialogFragment. The kind 0
 * branch and the default branch make the same showDialog call with the same dialog type, so kind
 * does not change the result. The listeners reads only assign locals.
 */
package app.beltetra;

import android.view.View;

import app.ar.drawing.DialogType;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final CameraDialogFragment presenter;

    public ClickListener(CameraDialogFragment cameraDialogFragment, int i) {
        this.kind = i;
        this.presenter = cameraDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DialogType dialogType = DialogType.GPS_EULA;
        int i = this.kind;
        CameraDialogFragment cameraDialogFragment = this.presenter;
        switch (i) {
            case 0:
                CopyOnWriteArrayList copyOnWriteArrayList = CameraDialogFragment.listeners;
                cameraDialogFragment.showDialog(dialogType);
                return;
            default:
                CopyOnWriteArrayList copyOnWriteArrayList2 = CameraDialogFragment.listeners;
                cameraDialogFragment.showDialog(dialogType);
                return;
        }
    }
}
