package app.capture;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Function;

/**
 * Function whose behaviour is picked by kind. Kind 0 maps a view to its RecyclerView holder; any
 * other kind gives null.
 */
public final class DispatchFunction implements Function {
    // the discriminated case tag for this functor
    public final int kind;
    public final Object target;

    public DispatchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object userData) {
        int k = kind;
        Object t = target;
        switch (k) {
            case 0: {
                RecyclerView rv = (RecyclerView) t;
                View targetChild = rv.findContainingItemView((View) userData);
                // Returns null for a view outside any item, which Optional.map turns into an empty
                // result.
                if (targetChild == null) {
                    return null;
                }
                return rv.getChildViewHolder(targetChild);
            }
        }
        return null;
    }
}
