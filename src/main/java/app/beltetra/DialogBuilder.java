package app.beltetra;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.ar.drawing.DialogType;
import app.beltetra.ui.BaseDialogBuilder;

/**
 * Each button gets a ButtonClickListener bound to this builder, which reads dialogId and the
 * stored listeners at click time, so they can change after the button is set.
 */
public final class DialogBuilder extends BaseDialogBuilder {
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveListener;
    public DialogType dialogId;

    public DialogBuilder(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final void setPositiveButton(int labelId, DialogInterface.OnClickListener listener) {
        // Calling again replaces the earlier listener.
        this.positiveListener = listener;
        super.setPositiveButton(labelId, new ButtonClickListener(0, this));
    }

    @Override
    public final void setNegativeButton(int labelId, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        super.setNegativeButton(labelId, new ButtonClickListener(3, this));
    }

    @Override
    public final void setNeutralButton(CharSequence label, DialogInterface.OnClickListener listener) {
        this.negativeListener = null;
        super.setNeutralButton(null, new ButtonClickListener(1, this));
    }
}
