/*
 * Groups a listener, a handle, a content resolver and a list of items in one object whose fields
 * are final.
 */
package provider;

import android.content.ContentResolver;

import pool.ItemPool;
import state.Handle;

import java.util.ArrayList;
import java.util.List;

public final class ProviderBundle {
    public final Listener listener;
    public final Handle handle;
    public final ContentResolver contentResolver;
    public final List items;

    static {
        // created only for the side effects of its construction
        new ItemPool(4);
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through items; the
     * fields are final, but the list can still be changed.
     */
    public ProviderBundle(ArrayList items, Listener listener, Handle handle, ContentResolver contentResolver) {
        this.listener = listener;
        this.handle = handle;
        this.contentResolver = contentResolver;
        this.items = items;
    }
}
