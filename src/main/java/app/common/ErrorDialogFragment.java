/*
 * Dialog fragment that shows the dialog held in its dialog field. When none is set, it shows an
 * empty AlertDialog that it creates once and keeps. It forwards cancellation to an optional
 * listener.
 */
package app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.n0_2;
import androidx.fragment.app.p_2;

import app.util.ViewAlphaUtils;

public class ErrorDialogFragment extends p_2 {
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog alertDialog;

    @Override
    public final Dialog b0() {
        // When no dialog was supplied, an AlertDialog is built from the context that o() returns
        // on first use and cached in alertDialog, so later calls return the same instance.
        if (this.dialog == null) {
            h0 = false;
            if (this.alertDialog == null) {
                Context context = o();
                ViewAlphaUtils.checkNotNull(context);
                this.alertDialog = new AlertDialog.Builder(context).create();
            }
            return this.alertDialog;
        }
        return this.dialog;
    }

    public final void show(n0_2 fragmentManager, String str) {
        this.n0 = false;
        this.o0 = true;
        fragmentManager.getClass();
        // A new a_2 is built on the given manager, this fragment is passed to e under tag str, and
        // then d(false) is called.
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.p = true;
        transaction.e(0, this, str, 1);
        transaction.d(false);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
