/*
 * Drops a stored toast reference once that toast has been hidden. Kind 0 clears the activity's
 * gallery toast, and any other kind clears the AR processor's limit toast.
 */
package app.beltetra;

import android.widget.Toast;

import app.ar.engine.ArProcessorImpl;

import com.samsung.android.beltetra.main.BelteTraActivity;

public final class ToastHiddenCallback extends Toast.Callback {
    public final int kind;
    public final Object target;

    public ToastHiddenCallback(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.widget.Toast.Callback
    public final void onToastHidden() {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                BelteTraActivity belteTraActivity = (BelteTraActivity) obj;
                // The callback is removed while the field still holds the toast. Nulling the field
                // first would leave nothing to call removeCallback on.
                belteTraActivity.galleryToast.removeCallback(this);
                belteTraActivity.galleryToast = null;
                return;
            default:
                ArProcessorImpl arProcessorImpl = (ArProcessorImpl) obj;
                arProcessorImpl.limitToast.removeCallback(this);
                arProcessorImpl.limitToast = null;
                return;
        }
    }
}
