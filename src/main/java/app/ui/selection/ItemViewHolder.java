/*
 * Abstract holder base for this package, passing its view to ViewHolderBase.
 */
package app.ui.selection;

import android.view.View;

import app.adapter.ViewHolderBase;

public abstract class ItemViewHolder extends ViewHolderBase {

    public ItemViewHolder(View view) {
        super(view);
    }
}
