package app.adapter;

import android.content.Context;

/**
 * Display facts a list adapter lays its items out by.
 */
public final class DisplayHelper {
    public final Context context;

    public DisplayHelper(Context context) {
        this.context = context;
    }
}
