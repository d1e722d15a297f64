/*
 * Forwards a click to the holder's onActionClicked with a mode fixed at construction. Modes 0 and
 * 1 pass through unchanged, and any other value, including negative ones, is sent as 2.
 */
package app.capture;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final int mode;
    public final CaptureItemViewHolder holder;

    public ModeClickListener(CaptureItemViewHolder captureItemViewHolder, int mode) {
        this.mode = mode;
        this.holder = captureItemViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        CaptureItemViewHolder captureItemViewHolder = this.holder;
        switch (mode) {
            case 0:
                captureItemViewHolder.onActionClicked(0);
                return;
            case 1:
                captureItemViewHolder.onActionClicked(1);
                return;
            // Every mode other than 0 or 1 is treated as 2.
            default:
                captureItemViewHolder.onActionClicked(2);
                return;
        }
    }
}
