package com.samsung.android.camera.core2.callbackutil;

import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

import ui.text.LayoutParamsHolder;

/**
 * Internal helper class to dispatch to listeners.
 */
public final class CallbackDispatcher implements Consumer {
    /**
     * Selects the branch in accept: 15, set by the layout constructor, takes the width branch. Any
     * other value does nothing (the callback helpers that values 0 to 14 called exist in no class).
     */
    public final int type;
    public final int value;
    public final Object context;

    /**
     * The argument order is value, then type, then device.
     */
    public CallbackDispatcher(int v, int t, CamDevice d) {
        type = t;
        value = v;
        context = d;
    }

    /**
     * This constructor always sets type 15, so accept goes to the width branch. That branch reads
     * only value, and the holder is kept in context.
     */
    public CallbackDispatcher(LayoutParamsHolder o, int i) {
        type = 15;
        context = o;
        value = i;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final void accept(Object o) {
        switch (this.type) {
            case 15:
                // Sets the text view's width to the value
                TextView v = (TextView) o;
                // The params are edited in place and then set back, because setLayoutParams is
                // what makes the view lay out again. Width is in pixels, and -1 or -2 mean
                // MATCH_PARENT or WRAP_CONTENT.
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = this.value;
                v.setLayoutParams(layoutParams);
        }
    }
}
