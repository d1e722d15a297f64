package ui;

import android.content.Context;

/**
 * Alpha of the bottom panel buttons, which only non-phone layouts dim (BottomPanel.setButtonsAlpha).
 */
public final class ViewAlphaUtils {

    private ViewAlphaUtils() {
    }

    /**
     * Alpha the bottom panel buttons take in the given flex state (0 none, 1 capture view, 2 table
     * mode). The per-state values were not kept with the source, so every state gives full
     * opacity: a state change restores buttons that a transition left dimmed.
     */
    public static float getAlpha(Context context, int flexState) {
        return 1.0f;
    }
}
