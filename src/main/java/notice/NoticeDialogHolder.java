package notice;

import android.app.Dialog;

/**
 * Keeps the one legal notice dialog shown at launch, so a second launch does not stack another on
 * top of one still showing.
 */
public final class NoticeDialogHolder {
    public static Dialog dialog;

    private NoticeDialogHolder() {
    }
}
