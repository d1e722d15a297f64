/*
 * Extends the AppCompat alert-dialog builder so each positive, negative and neutral button reports
 * to CameraDialogFragment's observers as well as to its own listener. Each setter stores the
 * caller's listener in a field and hands the base builder a ButtonClickListener that reads that
 * field at click time.
 */
package app.beltetra;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.ar.drawing.DialogType;

public final class DialogBuilder extends AlertDialog.Builder {
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener neutralListener;
    public DialogInterface.OnClickListener positiveListener;
    /**
     * Handed to the observers on every button press; it stays null unless the caller sets it.
     */
    public DialogType dialogId;

    public DialogBuilder(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final AlertDialog.Builder setPositiveButton(int labelId, DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return super.setPositiveButton(labelId, new ButtonClickListener(0, this));
    }

    @Override
    public final AlertDialog.Builder setNegativeButton(int labelId, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return super.setNegativeButton(labelId, new ButtonClickListener(3, this));
    }

    @Override
    public final AlertDialog.Builder setNeutralButton(CharSequence label, DialogInterface.OnClickListener listener) {
        this.neutralListener = listener;
        return super.setNeutralButton(label, new ButtonClickListener(1, this));
    }
}
